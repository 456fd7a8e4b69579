package ru.renrovio.me.ui;

/**
 * Told by a PanelCanvas when its focused panel is chosen (Fire, or any key on a splash) and when
 * the * key asks to go back.
 */
public interface CanvasListener {
	void onFocus(PanelCanvas canvas, Component panel);

	void onBack(PanelCanvas canvas, Component panel);
}
