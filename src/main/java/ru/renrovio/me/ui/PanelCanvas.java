/*
 * Draws a full-screen MIDP canvas that frames one or two Component panels. Depending on the mode,
 * it adds a title header, a status footer and a logo strip at the bottom. relayout turns the mode,
 * canvas size, logo and font into offsets and off-screen images. In paint, each panel draws into
 * its image, and paint then copies the image onto the screen. The panel methods give panels these
 * image sizes and translate their repaint requests into canvas coordinates. Key events go to the
 * current panel, except a star press, which goes to the listener as back; while loading is set,
 * key events are ignored.
 */
package ru.renrovio.me.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PanelCanvas extends Canvas {
	public static final int MODE_TITLED = 1;
	public static final int MODE_BOTTOM_BAR = 2;
	public static final int MODE_FULL = 3;
	public static final int MODE_SPLIT = 4;

	protected CanvasListener listener;
	protected String title;
	protected String subtitle;
	protected Image logo;
	protected Image contentImage;
	protected Image secondaryImage;
	protected Display display;
	
	/**
	 * Pixel sizes of the frame parts, computed by relayout and reused by paint and repaintFooter.
	 */
	private int headerHeight;
	private int footerHeight;
	private int logoHeight;
	private int canvasWidth;
	private int canvasHeight;

	/**
	 * The primary panel draws into contentImage and the secondary into secondaryImage.
	 * currentPanel receives keys and, in split mode with borders, gets the black frame.
	 */
	private Component primaryPanel;
	private Component secondaryPanel;
	private Component currentPanel;
	/**
	 * splitY is where the secondary area's border starts; secondaryY is where its image is drawn.
	 */
	private int splitY;
	private int splitHeight;
	private int contentY;
	private int contentX;
	private int secondaryY;
	
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	private int mode = MODE_TITLED;
	private boolean dirty=false;
	private boolean splitEnabled = true;
	/**
	 * relayout compares this against the height left after two medium-font lines and the logo
	 * strip when it picks the font.
	 */
	protected int minFontHeight = -1;
	/**
	 * refresh sets this flag, and showPanel or showSplit clears it. While it is set, paint shows
	 * "Loading..." and key events are dropped.
	 */
	protected boolean loading = false;

	public PanelCanvas( Display display, int mode, String title, Image logo, int minFontHeight ) {
		this.display = display;
		this.mode = mode;
		this.title = title;
		this.logo = logo;
		this.minFontHeight = minFontHeight;
		relayout();
	}

	/**
	 * serviceRepaints makes the pending paint happen before the method returns, so the loading
	 * label is on screen before the caller starts slow work.
	 */
	public void refresh() {
		this.loading = true;
		repaint();
		serviceRepaints();
	}
	public void setListener( CanvasListener listener ) {
		this.listener = listener;
	}
	public void notifyFocus() {
		if (listener!=null)
			listener.onFocus(this, this.currentPanel);
	}
	public void notifyBack() {
		if (listener!=null)
			listener.onBack(this, this.currentPanel);
	}
	/**
	 * Only stores the mode. Sizes and images change at the next relayout, for example inside
	 * showPanel.
	 */
	public void setMode( int mode ) {
		this.mode=mode;
	}
	/**
	 * Returns true when the content image's size differs from the previous one, including the
	 * first layout. Image.createImage rejects non-positive sizes, so the canvas must be taller
	 * than the header, footer and logo strip together.
	 */
	public boolean relayout() {
		Image oldContent = this.contentImage;
		this.canvasWidth = getWidth();
		this.canvasHeight = getHeight();
		
		// The extra pixel is a gap above the logo; without a logo, the strip is a single pixel.
		if (logo!=null)
			this.logoHeight = logo.getHeight() + 1;
		else
			this.logoHeight = 1;
		
		Font newFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		// выбираем используемый в интерфейсе шрифт таким образом, чтобы поместились все строки
		//    с отбиванием сверху и снизу и логотип
		if ((canvasHeight-(2*newFont.getHeight())-logoHeight<minFontHeight))
			newFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		font = newFont;
		
		// Example: a 176x208 canvas, a 16 px font and a 21 px logo strip give a header and a
		// footer of 17 each. The content image is then 174 by 208-55 = 153, one pixel in from each
		// side for the frame lines. contentY uses footerHeight, which equals headerHeight here.
		if (mode==MODE_TITLED) {					
			this.footerHeight = font.getHeight()+1;
			this.headerHeight = font.getHeight()+1;			
			this.contentY = this.footerHeight;
			this.contentX = 1;
			this.contentImage = Image.createImage(this.canvasWidth-2, this.canvasHeight-(this.headerHeight + this.logoHeight + this.footerHeight));
		} else if (mode==MODE_BOTTOM_BAR) {
			this.footerHeight = font.getHeight()+1;
			this.headerHeight = 1;
			this.contentY = this.headerHeight;
			this.contentX = 1;			
			this.contentImage = Image.createImage(this.canvasWidth-2, this.canvasHeight - (this.headerHeight + this.logoHeight + this.footerHeight));
		} else if (mode==MODE_SPLIT) {
			// Example with borders, height 208 and splitHeight 50: splitY is 155. The content
			// image is 174x155 at y 1, and the secondary image is 174x50 at y 157. That leaves the
			// outer pixels and the row between the images for the focus rectangles. Without
			// borders, the images fill the full width and meet at splitY.
			if (splitEnabled) {
				this.contentY = 1;
				this.contentX = 1;			
				this.splitY = canvasHeight - this.splitHeight - 3;
				this.secondaryY = this.splitY + 2;
				this.contentImage = Image.createImage(this.canvasWidth-2, this.splitY);
				this.secondaryImage = Image.createImage(this.canvasWidth-2, this.splitHeight);
			} else {
				this.contentY = 0;
				this.contentX = 0;			
				this.splitY = canvasHeight - this.splitHeight;
				this.secondaryY = this.splitY;
				this.contentImage = Image.createImage(this.canvasWidth, this.splitY);
				this.secondaryImage = Image.createImage(this.canvasWidth, this.splitHeight);
			}
		} else {
			// MODE_FULL, and any other value, gets one canvas-sized image with no frame. The
			// header and footer heights keep their earlier values.
			this.contentY = 0;
			this.contentX = 0;			
			this.contentImage = Image.createImage(this.canvasWidth, this.canvasHeight);
		}
		if (oldContent==null && this.contentImage==null)
			return false;
		if (oldContent==null || this.contentImage==null)
			return true;
		if (oldContent.getWidth()!=this.contentImage.getWidth() || oldContent.getHeight()!=this.contentImage.getHeight())
			return true;
		return false;
	}
	public Font getFont() {
		return this.font;
	}
	/**
	 * Reports the size of the image the panel draws into. A panel that is neither the primary nor
	 * the secondary panel gets the full canvas size.
	 */
	public int getPanelWidth( Component panel ) {
		if (panel==this.primaryPanel)
			if (this.contentImage!=null)
				return this.contentImage.getWidth();
			else
				return this.canvasWidth;
		else if (panel==this.secondaryPanel) {
			return this.secondaryImage.getWidth();
		}
		return this.canvasWidth;
	}
	public int getPanelHeight( Component panel ) {
		if (panel==this.primaryPanel)
			if (this.contentImage!=null)
				return this.contentImage.getHeight();
			else
				return this.canvasHeight;
		else if (panel==this.secondaryPanel) {
			return this.secondaryImage.getHeight();
		}
		return this.canvasHeight;
	}
	public void setHeaderTitle( String title ) {
		this.title = title;
	}
	/**
	 * relayout runs before the panel's layout so that the panel reads the new image size through
	 * getPanelWidth and getPanelHeight.
	 */
	public void showPanel( Component panel ) {
		this.primaryPanel = panel;
		this.currentPanel = this.primaryPanel;
		relayout();
		if (this.primaryPanel!=null)
			this.primaryPanel.layout();
		loading = false;
		dirty = true;
		repaint();
	}
	public void showSplit( Component primary, Component secondary, int splitHeight, boolean enableBorders ) {
        this.mode = MODE_SPLIT;
        // splitHeight and the border setting are set before relayout() because relayout() reads
        // them, so that each panel is laid out to the image it is drawn in.
        this.splitHeight = splitHeight;
		splitEnabled = enableBorders;
		this.primaryPanel = primary;
		this.secondaryPanel = secondary;
		this.currentPanel = this.primaryPanel;
        relayout();
		// Both panels are laid out after relayout, and key focus starts on the primary panel.
		if (this.primaryPanel!=null)
			this.primaryPanel.layout();
		if (this.secondaryPanel!=null)
			this.secondaryPanel.layout();
		loading = false;
		dirty = true;
		repaint();
	}
	public Component getCurrentPanel() {
		return this.currentPanel;
	}
	/**
	 * In split mode, the secondary panel's area starts at secondaryY; every other panel starts at
	 * contentY.
	 */
	public void repaintPanel( Component panel ) {
		if (mode==MODE_SPLIT) {
			if (panel==this.primaryPanel)
				repaint(this.contentX, this.contentY, this.getPanelWidth(panel), this.getPanelHeight(panel));
			else
				repaint(this.contentX, this.secondaryY, this.getPanelWidth(panel), this.getPanelHeight(panel));
		} else 
			repaint(this.contentX, this.contentY, this.getPanelWidth(panel), this.getPanelHeight(panel));
	}
	public void repaintFooter() {
		// footerY is the footer's top edge, just above the logo.
		int footerY = canvasHeight-(this.footerHeight + this.logoHeight);
		// These widths match the footer fills in paint. Other modes have no footer, so nothing is
		// repainted.
		if (mode==MODE_TITLED)
			repaint(0, footerY, this.canvasWidth-1, this.footerHeight);
		else if (mode==MODE_BOTTOM_BAR)
			repaint(0, footerY, this.canvasWidth, this.footerHeight);
	}
	/**
	 * x and y are relative to the panel; the panel's origin on the canvas is added to them.
	 */
	public void repaintRegion( Component panel, int x, int y, int width, int height ) {
		if (mode==MODE_SPLIT) {
			if (panel==this.primaryPanel)
				repaint(x + this.contentX, y + this.contentY, width, height);
			else
				repaint(x + this.contentX, y + this.secondaryY, width, height);
		} else 
			repaint(x + this.contentX, y + this.contentY, width, height);
	}
	/**
	 * The frame and labels are drawn first. Then each panel renders into its own image, and that
	 * image is copied onto the screen.
	 */
	protected void paint(Graphics g) {
		g.setFont(font);
		int footerY = canvasHeight-(this.footerHeight + this.logoHeight);
		if (dirty)
			dirty=false;
		if (mode==MODE_TITLED) {
		
	        g.setColor(0, 0, 0);
	        g.fillRect(0, 0, this.canvasWidth, this.headerHeight);
	        g.setColor(255, 255, 255);
	        g.fillRect(0, footerY, this.canvasWidth-1, this.footerHeight);
			
	        // Centers the title; if the title is wider than the canvas, it starts at x 1. The
	        // color is still white from the footer fill, so the title shows white on the black
	        // header.
	        int titleX = (this.canvasWidth-font.stringWidth(title))/2;
	        if (titleX<=0)
	        	titleX = 1;
	        g.drawString(title, titleX, 1, Graphics.TOP|Graphics.LEFT);
	        
	        g.setColor(0, 0, 0);
	        String label = null;
	        if (loading)
	        	label = "Loading...";
	        else if (currentPanel!=null)
	        	label = currentPanel.getTitle();
        	// The label is drawn only when there is a current panel, and this applies to the
        	// loading label too.
        	if (currentPanel!=null && label!=null)
        		g.drawString(label, 1, footerY+1, Graphics.TOP|Graphics.LEFT);
	        g.drawRect(0, 0, this.canvasWidth-1, this.headerHeight);
	        g.drawRect(0, footerY, this.canvasWidth-1, this.footerHeight);
        	g.drawLine(0, this.headerHeight, 0, canvasHeight - (this.footerHeight + this.logoHeight));
        	g.drawLine(this.canvasWidth-1, this.headerHeight, this.canvasWidth-1, canvasHeight - (this.footerHeight + this.logoHeight));

		} else if (mode==MODE_BOTTOM_BAR) {
	        g.setColor(255, 255, 255);
	        g.fillRect(0, footerY, this.canvasWidth, this.footerHeight);

	        g.setColor(0, 0, 0);
	        g.drawLine(0, 0, 0, canvasHeight-this.logoHeight-1);
	        g.drawLine(this.canvasWidth-1, 0, this.canvasWidth-1, canvasHeight-this.logoHeight-1);
	        g.drawLine(0, 0, this.canvasWidth-1, 0);
	        String label = null;
	        if (loading)
	        	label = "Loading...";
	        else if (currentPanel!=null)
	        	label = currentPanel.getTitle();
        	if (currentPanel!=null && label!=null) {
        		g.drawString(label, 1, footerY+1, Graphics.TOP|Graphics.LEFT);
	        	g.drawRect(0, footerY, this.canvasWidth-1, this.footerHeight);
        	}
		}
		// Example: the header, content and footer together equal canvasHeight - logoHeight, and
		// logoHeight is the logo height + 1. So ly+ch+1 equals canvasHeight minus the logo height,
		// and the logo sits on the white strip filled just above.
		if ((mode==MODE_BOTTOM_BAR || mode==MODE_TITLED) && logo!=null) {
			g.setColor(255, 255, 255);
			g.fillRect(0, canvasHeight-logo.getHeight(), this.canvasWidth, logo.getHeight());
			int lx = (this.canvasWidth-logo.getWidth())/2;
			if (lx<=0)
				lx = 1;
			int ly = this.headerHeight + this.footerHeight;
			int ch = contentImage!=null?contentImage.getHeight():canvasHeight;
			g.drawImage(logo, lx, ly+ch+1, Graphics.TOP|Graphics.LEFT);
		}
		if (mode==MODE_SPLIT) {
			// Split mode draws nothing unless both panels are set.
			if (primaryPanel!=null && secondaryPanel!=null) {
				primaryPanel.drawContent(contentImage.getGraphics());
				g.drawImage(contentImage, this.contentX, this.contentY, Graphics.TOP|Graphics.LEFT);
				secondaryPanel.drawContent(secondaryImage.getGraphics());
				g.drawImage(secondaryImage, this.contentX, this.secondaryY, Graphics.TOP|Graphics.LEFT);
				// Focus is shown by a black rectangle around the current panel's area. The other
				// area is outlined in white, which erases an earlier highlight.
				if (splitEnabled) {
					if (currentPanel==primaryPanel) {
						g.setColor(255, 255, 255);
						g.drawRect(0, this.splitY+1, secondaryImage.getWidth()+1, secondaryImage.getHeight()+1);
						g.setColor(0, 0, 0);
						g.drawRect(0, 0, this.contentImage.getWidth()+1, this.contentImage.getHeight()+1);
					} else {
						g.setColor(255, 255, 255);
						g.drawRect(0, 0, this.contentImage.getWidth()+1, this.contentImage.getHeight()+1);
						g.setColor(0, 0, 0);
						g.drawRect(0, this.splitY+1, secondaryImage.getWidth()+1, secondaryImage.getHeight()+1);
					}
				}
			}
		} else if (primaryPanel!=null){
			if (contentImage!=null) {
				primaryPanel.drawContent(contentImage.getGraphics());
				g.drawImage(contentImage, this.contentX, this.contentY, Graphics.TOP|Graphics.LEFT);
			} else
				primaryPanel.drawContent(g);
		}
	  
	}
	public void show() {
		display.setCurrent(this);
	}

	protected void keyPressed(int keyCode) {
		if (!loading) {
			// Only a press of the star key means back. Repeats and releases of any key go to the
			// panel. The game action is passed so panels can react to arrow keys.
			if (keyCode==KEY_STAR)
				notifyBack();
			else if (currentPanel!=null)
				currentPanel.onKeyPressed(keyCode, getGameAction(keyCode));
		}
	}
	protected void keyRepeated(int keyCode) {
		if (!loading) {
			if (currentPanel!=null) {
				currentPanel.onKeyRepeated(keyCode, getGameAction(keyCode));
			}
		}
	}

	protected void keyReleased(int keyCode) {
		if (!loading)
			if (currentPanel!=null) {
				currentPanel.onKeyReleased(keyCode, getGameAction(keyCode));
		}
	}
	/**
	 * Changes key focus only and does not call notifyFocus. It repaints only when borders are on,
	 * because the borders are the only visible sign of focus.
	 */
	public void setPanel(Component c) {
		this.currentPanel = c;
		if (splitEnabled)
			repaint();
	}
}
