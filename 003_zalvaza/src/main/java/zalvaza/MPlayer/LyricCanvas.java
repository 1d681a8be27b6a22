/*
 * Shows lyrics around the current line in three stacked groups of wrapped rows: earlier lines, the
 * current line and later lines. updateLines rebuilds the groups from player.lyrics and repaints.
 * paint draws only the tail of the earlier group, the current group in black, then the later rows,
 * all clipped to an inset rectangle. One soft key returns to the player screen.
 */
package zalvaza.MPlayer;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Gfx;

public final class LyricCanvas extends Canvas {
	
	private int clipRect[];
	private Vector [] lyricLines;
	private int linesPerScreen;
	private int bgColor = 0x9BC6E3;
	private int textColor = 0x555555;
	private int scrollIndex = 0;
	private Font font = Gfx.fonts[1];
	Display display;
	PlayerCanvas player;

	//布局情况
	// -+---+------------+-
	//  |+0|    Lines1  |
	//  +--------------- +
	//  |+1|    Lines2  |
	//  +----------------+
	//  |+2|    Lines3  |
	//  +----------------+
	//
	// Lines1指的是未歌词行区域（滚动区）的上半段，Lines3是下半段。Lines2包括了当前歌词行。
	// 都可以有很多行，但是不会重叠。当有很多行玩家无法容纳 (linesPerScreen) 时， 就开始掐尾。
	
	
	public LyricCanvas(PlayerCanvas pl)
	{
		lyricLines = new Vector[3];
		lyricLines[0] = new Vector();
		lyricLines[1] = new Vector();
		lyricLines[2] = new Vector();
		player = pl;

		// The clip rectangle is inset 4 pixels per side, e.g. 176x208 gives {4,4,168,200}, and
		// with 16-pixel font rows linesPerScreen is 200/16 = 12.
		clipRect = new int[]{4,4,getWidth()-8,getHeight()-8};
		linesPerScreen = clipRect[3]/font.getHeight();
	}
	
	protected final void paint(Graphics g) {
		g.setColor(bgColor);
		g.fillRect(0,0,getWidth(),getHeight());
		
		if (!player.lyricsOn){
			g.setColor(0);
			g.drawString("No LRC...Please Load",0,0,Graphics.TOP|Graphics.LEFT);
			return;
		}
		
		g.setClip(clipRect[0],clipRect[1],clipRect[2],clipRect[3]);
		
		g.setColor(0xFFFFFF);
		// Because the clip is already set, this fill whitens only the inset area and leaves the
		// bgColor border.
		g.fillRect(0,0,getWidth(),getHeight());//clear the lyric area
		
		int ym = clipRect[1];//locate the Y position of scrolling
		g.setFont(font);//setup the font
		// A third of the rows left beside the current group go to past rows, e.g. 12 rows with a
		// 2-row current line gives shown 10 and jointLine 3. Later rows fill the rest, and any
		// beyond the bottom are clipped.
		int shown = linesPerScreen - lyricLines[1].size();
		int jointLine = shown/3;
		
		// Only the last jointLine past rows are drawn; with fewer past rows, drawing starts at row
		// 0.
		int jIndex = lyricLines[0].size()-jointLine;
		if (jIndex < 0) jIndex = 0;
		g.setColor(textColor);//Scrolling part
		for (int i=jIndex; i<lyricLines[0].size(); i++){
			Object line = lyricLines[0].elementAt(i);
			g.drawString(line.toString(),clipRect[0],ym,Graphics.TOP|Graphics.LEFT);
			ym += font.getHeight();
		}
		g.setColor(0);//Current line
		for (int i=0; i<lyricLines[1].size(); i++){
			Object line = lyricLines[1].elementAt(i);
			g.drawString(line.toString(),clipRect[0],ym,Graphics.TOP|Graphics.LEFT);
			ym += font.getHeight();
		}
		g.setColor(textColor);//next line(s)
		for (int i=0; i<lyricLines[2].size(); i++){
			Object line = lyricLines[2].elementAt(i);
			g.drawString(line.toString(),clipRect[0],ym,Graphics.TOP|Graphics.LEFT);
			ym += font.getHeight();
		}
	}
	
	public final void updateLines(int l){
		Vector past = new Vector();
		for (int i=l-10; i<l; i++){
			// Each earlier line is wrapped on its own, and the appended "\n" closes its last row.
			Vector w = wrapText(font,player.lyrics.lineText(i)+"\n",clipRect[2]);
			for (int j=0; j<w.size(); j++) past.addElement(w.elementAt(j));
		}
		lyricLines[0] = past;
		
		lyricLines[1] = wrapText(font,player.lyrics.lineText(l),clipRect[2]);
		
		// The next nine lines are joined into one string and wrapped together, so the whole group
		// is capped at linesPerScreen rows.
		String next = "";
		for (int i=l+1; i<l+10; i++){
			next += player.lyrics.lineText(i)+"\n";
		}
		lyricLines[2] = wrapText(font,next,clipRect[2]);
		
		repaint();
		return;
	}
	
	/**
	 * Adds character widths until a character would push the row past width or a '\n' comes. The
	 * row is then emitted, and the overflowing character starts the next row while the '\n' is
	 * dropped. Example: width 20 with 6-pixel characters turns "abcd" into "abc" (18) and "d".
	 * Output stops at linesPerScreen rows.
	 */
	private Vector wrapText(Font f, String str, int width) {
        if(str == null) return null;

        Vector result = new Vector();
        char[] crs = str.toCharArray();
        int sw = 0;
        StringBuffer sgb = new StringBuffer();

        for(int i=0 ; i < crs.length ; i++) {
            sw += f.charWidth(crs[i]);
            if(sw <= width && crs[i] != '\n') {
                sgb.append(crs[i]);
            } else {
                result.addElement(sgb.toString());
                if (result.size()>= linesPerScreen) break;
                sgb = new StringBuffer();
                sw = f.charWidth(crs[i]);
                if(crs[i] != '\n') {
                    sgb.append(crs[i]);
                }
            }
        }

        // The trailing partial row is added only while rows remain; text ending in '\n' leaves an
        // empty buffer, so no blank row follows.
        if(sgb.length() > 0 & result.size()<linesPerScreen) {
            result.addElement(sgb.toString());
        }

        return result;
    }
	
	protected final void keyPressed(int keyCode) {
		// first check keyCode
		boolean z = keyCode == -6 | keyCode ==21 | keyCode == -21;
		z |= keyCode == -7 | keyCode ==22 | keyCode == -22;

		if (!z) return;
		
		if (keyCode == -6 | keyCode ==21 | keyCode == -21){
			
		}else{
			player.showPlayer();
		}
	}

}
