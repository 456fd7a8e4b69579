/*
 * Lays text out into screen lines and draws a window of them with a scroll bar. layout breaks the
 * text, or each list item, into lines that fit the width and height fields taken from the canvas.
 * It then derives the lines per page, the page count and the vertical centering. drawContent draws
 * the lines starting at offset, and handleKey moves offset within the limits that layout computed.
 * setText and setItems only clear laidOut, so layout must run again before the change shows.
 */
package ru.renrovio.me.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one text or a list of strings, wrapped to the panel width. In page mode it scrolls a page
 * at a time, otherwise a line at a time.
 */
public class ScrollingTextPanel extends Component {
	public static final int MODE_TEXT = 1;
	public static final int MODE_LIST = 2;
	private String text;
	private Font font;
	/**
	 * lines holds the wrapped output of layout; items is the source list in MODE_LIST.
	 */
	private Vector lines = new Vector(); // массив строк
	private Vector items; // массив строк
	private int lineHeight; // высота одной строки
	private int mode = MODE_TEXT;
	private int contentHeight;
	private int linesPerPage;
	private int topOffset=0;
	/**
	 * Index in lines of the first visible line; each full layout resets it to 0.
	 */
	private int offset=0;
	private int lineCount=0;
	private int pageCount=0;
	/**
	 * pageCount times linesPerPage, which can exceed lineCount. Page-mode scrolling stops at
	 * pageSize - linesPerPage.
	 */
	private int pageSize=0;
	private boolean scrollable=true;
	private boolean laidOut;
	private boolean pageMode = true;
	
	public ScrollingTextPanel(PanelCanvas parent, String title, String text, int fontSize) {
		super(parent, title);
		this.text = text;
		this.laidOut = false;
		mode = MODE_TEXT;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
	}
	public ScrollingTextPanel(PanelCanvas parent, String title, Vector items, int fontSize) {
		super(parent, title);
		this.items = items;
		this.laidOut = false;
		mode = MODE_LIST;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
	}
	public void setPageMode(boolean pageMode) {
		this.pageMode = pageMode;
	}
	public void setText(String text) {
		this.mode = MODE_TEXT;
		this.text = text;
		this.laidOut = false;
	}
	public void setItems(Vector items) {
		this.mode = MODE_LIST;
		this.items = items;
		this.laidOut = false;
	}
	public void layout() {
		synchronized (lines) {
			// The method skips work only when it is already laid out for the same size. A resize
			// or new content forces rewrapping and resets the scroll position.
			if (laidOut && width == canvas.getPanelWidth(this) && height == canvas.getPanelHeight(this))
				return;
			lines.removeAllElements();
			width = canvas.getPanelWidth(this);
			height = canvas.getPanelHeight(this);
			if (mode!=MODE_TEXT) {
				for (int i = 0; i < items.size(); i++) {
					String item = (String) items.elementAt(i);
					if (item!=null)
						wrapText(item);
				}
			} else if (text!=null) {
				wrapText(text);
			}
            contentHeight = lines.size()*font.getHeight();
	        if (contentHeight<height)
	        	contentHeight = height;
	        
	        lineHeight = font.getHeight();
	        // является ли компонент прокручиваемым
	        if (lineHeight*lines.size()>height) {
	        	scrollable = true;
	        	linesPerPage = height/lineHeight;
		        contentHeight += linesPerPage;	
		        topOffset = (height - linesPerPage*lineHeight)/2;
		        lineCount = lines.size();
		        pageCount = lineCount/linesPerPage;
		        if (pageCount*linesPerPage<lineCount)
		        	pageCount++;
		        pageSize = (pageCount*linesPerPage);
	        } else {
	        	// When everything fits, all lines form one page placed 2 px from the top, with no
	        	// scroll bar.
	        	topOffset = 2;
	        	scrollable = false;
		        linesPerPage = lines.size();
		        lineCount = lines.size();
		        pageCount = 1;
	        	pageSize = pageCount*linesPerPage;
	        }
	        offset = 0;
	        laidOut = true;
		}
	}
	/**
	 * Measures a growing prefix one character at a time. When the next character would push the
	 * prefix past width-4, the prefix becomes a line and that character starts the next chunk.
	 * Every full chunk is added to lines, and the last partial chunk is returned so the caller can
	 * continue the line.
	 */
	private String splitWord(String word) {
		int l = word.length();
		StringBuffer acc = new StringBuffer();
		for (int i=0;i<l;i++){
			char c = word.charAt(i);
			String newAcc = acc.toString()+c;
			if (font.stringWidth(newAcc)>this.width-4) {
				this.lines.addElement(acc.toString());
				acc.setLength(0);
				acc.append(c);
			} else
				acc.append(c);
		}
		return acc.toString();
	}

	/**
	 * A greedy wrap: characters gather into a word that ends at a space (the space included) or at
	 * the end of the string. A word joins the current line while the total width stays below
	 * width-4. Otherwise the current line is emitted, and the word starts a new line or is split
	 * if it is too wide on its own. Each call emits its last line when it reaches the final
	 * character, so list items never share a line.
	 */
	private void wrapText(String s){
		int l = s.length();
		int acc_len = 0;
		StringBuffer acc = new StringBuffer();
		StringBuffer candidate = new StringBuffer();
		for (int i=0;i<l;i++){
			char c = s.charAt(i);
			candidate.append(c);
			if (c==' ' || i+1 == l) {
				String wordStr = candidate.toString();
				int word_len = font.stringWidth(wordStr);
				// The comparison is strict, so a word that would reach exactly width-4 goes to the
				// next line.
				if (acc_len+word_len<this.width-4) {
					acc.append(wordStr);
					acc_len += word_len;
					candidate.setLength(0);
					if (i+1==l)
						lines.addElement(acc.toString());
				} else {
					String line = acc.toString();
					if (line.length()>0) {
						lines.addElement(line);
					}
					acc_len = 0;
					acc.setLength(0);
					candidate.setLength(0);
					if (word_len<this.width-4) {
						acc.append(wordStr);
						acc_len = word_len;
						if (i+1==l)
							lines.addElement(acc.toString());
					} else {
						acc_len = 0;
						String splitLine = splitWord(wordStr);
						if (i+1==l) {
							lines.addElement(splitLine);
						} else {
							acc.append(splitLine);
							acc_len = font.stringWidth(splitLine);
						}
					}
				}
			}
		}
	}
	public void drawContent(Graphics g) {

		// Заливаем фон белым
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);

        g.setColor(0, 0, 0);
        g.setFont(this.font);
        int lnum = 0;
        // Draws at most linesPerPage lines. Indexes at or past lineCount are skipped, so the last
        // page can be partial, and lnum counts only the lines actually drawn.
        for (int i=offset; i<offset+linesPerPage; i++) {
        	if (i<0)
        		continue;
        	if (i>=lineCount)
        		continue;
        	g.drawString(((String) lines.elementAt(i)), 1, topOffset+(lineHeight*lnum), Graphics.TOP|Graphics.LEFT);
        	lnum++;
        }
        
        // рисуем скроллинг-бар, только если компонент прокручиваемый
        if (scrollable) {
            g.setColor(0, 0, 0);
            g.setStrokeStyle(Graphics.DOTTED);
        	g.drawLine(width-2, 3, width-2, height-3);
        	int thumbY;
        	if (pageMode) {
        		// Example: height 100 and 4 pages give a step of 98/3 = 32, so the first three
        		// pages put the thumb at 0, 32 and 64. The last page is pinned to 89. A scrollable
        		// layout always has at least two pages, so pageCount-1 is not zero.
        		int page = offset/linesPerPage;
        		thumbY = (((height-8)+6)/(pageCount-1))*page;
        		if (page==pageCount-1)
        			thumbY = height-8-3;
        	} else {
        		// In line mode, the thumb position is proportional to offset over lineCount-1. It
        		// is pinned to the bottom at the last offset that handleKey allows.
        		thumbY = (((height-8)+6)*offset)/(lineCount-1);
        		if (offset==lineCount-linesPerPage)
        			thumbY = height-8-3;
        	}
        	g.setStrokeStyle(Graphics.SOLID);
        	
	        // The 3x5 thumb is drawn 3 px below thumbY, between the small boxes at the top and
	        // bottom ends.
	        g.fillRect(width-3, thumbY+3, 3, 5);

	        g.drawRect(width-3, 0, 2, 2);
	        g.setStrokeStyle(Graphics.SOLID);
	        g.drawRect(width-3, height-3, 2, 2);
        }
	}
	public void onKeyPressed(int key_code, int game_action) {
    	handleKey(key_code, game_action);
	}
	public void onKeyRepeated(int key_code, int game_action) {
    	handleKey(key_code, game_action);
	}
	/**
	 * UP or 2 scrolls back and DOWN or 8 scrolls forward, by one page in page mode and by one
	 * line otherwise. offset never drops below 0.
	 */
	public void handleKey(int key_code, int game_action) {
		if (scrollable) {
	        if (game_action==Canvas.UP || key_code == Canvas.KEY_NUM2) {
	        	
	        	if (pageMode)
	        		offset -= linesPerPage;	        		
	        	else
	        		offset --;
	        	
	        	if (offset<0)
	        		offset=0;
	        } else if (game_action==Canvas.DOWN || key_code == Canvas.KEY_NUM8) {
	        	
	        	// Example with 6 lines per page and pageSize 24: offset steps through 0, 6, 12 and
	        	// 18. From 18, the next step would need 24+6 > 24, so offset stays at 18.
	        	if (pageMode) {
	        		offset += linesPerPage;
	        		if (offset+linesPerPage>pageSize)
	        			offset=pageSize-linesPerPage;
	        	} else {
	        		// Example with 20 lines and 6 per page: offset stops at 14, the last offset
	        		// that still shows a full page.
	        		offset ++;
	        		if (offset+linesPerPage>=lineCount)
	        			offset = lineCount-linesPerPage;
	        	}
	        }
			// Called after any key while the panel is scrollable, including keys that do not move
			// offset.
			invalidate();
		}
	}
}
