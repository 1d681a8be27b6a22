/*
 * A two-level popup menu drawn on a canvas and driven by keys or taps. configure sets the static
 * screen size and font that every instance shares, and renderMenu needs that font, so configure
 * must run before the menu is shown. Each level is drawn into its own off-screen image,
 * snapshots[0] for the top level and snapshots[1] for the open submenu, and only moveCursor
 * redraws them. paint just copies those images, so a state change shows only once moveCursor has
 * run. A chosen item, and the open and close events, go to the PlayerCanvas listener as command
 * strings.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//2 Levels Only. No more.
public final class PopupMenu
{
	private static int screenWidth = 240;
	private static int screenHeight = 320;
	
	private static Font menuFont = null;
	private static int visibleRows = 5;
	
	private static int selectedColor=0x102b45;
	private static int normalColor=0x487c9b;
	private static int backgroundColor=0xa3c7eb;
	private static int cursorColor=0x6ca6dd;
	private static int borderColor=0x63a0dc;
	private static int frameColor=0x235c96;
	
	/**
	 * The usable height loses one font line. visibleRows uses the full height, for example 320 / 2
	 * / (2 + 16) = 8 with a 16-pixel font.
	 */
	public static void configure(int sWidth,int sHeight,Font f)
	{
		screenWidth = sWidth;
		screenHeight = sHeight - f.getHeight();
		menuFont = f;
		visibleRows = sHeight / 2 / (2+f.getHeight());
	}

	public boolean visible = false;
	public MenuItem[] items = null;
	
	/**
	 * Index 0 belongs to the top level and index 1 to the open submenu; scrollOffsets uses the
	 * same indexes.
	 */
	public int[] cursors = new int[2];
	private int[] scrollOffsets = new int[2];
	/**
	 * Is -1 while no submenu is open; otherwise it is the index in items of the entry whose
	 * children are shown.
	 */
	private int submenuIndex = -1;
	private Image[] snapshots = new Image[2];
	
	private zalvaza.MPlayer.PlayerCanvas listener = null;
	
	/**
	 * Moves the submenu image right and up from the top-level image. It grows by 4 on each paint
	 * until it reaches 8, which makes the submenu slide in.
	 */
	private int slideOffset = 0;
	
	/**
	 * A null argument draws the top level. The image is 3 pixels larger than the half-screen box,
	 * leaving room for the two frame rectangles.
	 */
	private Image renderMenu(MenuItem SubMenu)
	{
		Image result=Image.createImage(screenWidth/2+3,screenHeight/2+3);
		Graphics gtr=result.getGraphics();
		int currentItem = 0;
		int scrollOffset = 0;
		int y = 1;
		if(menuFont!=null){gtr.setFont(menuFont);}
	
		
		MenuItem[] j = null;
		if (SubMenu == null) {
			j = items;
			currentItem = cursors[0];
			scrollOffset = scrollOffsets[0];
		} else {
			j = SubMenu.children;
			currentItem = cursors[1];
			scrollOffset = scrollOffsets[1];
		}


		gtr.setColor(backgroundColor);
		gtr.fillRect(1, 1, screenWidth/2, screenHeight/2);

		gtr.setColor(borderColor);
		gtr.drawRect(1, 1, screenWidth/2, screenHeight/2);
		
		gtr.setColor(frameColor);
		gtr.drawRect(0, 0, screenWidth/2+2, screenHeight/2+2);
		
		int x=0;
		new StringBuffer("PAINT BOX, Will start Menu @").append(j.length-1).toString();
		// Draws from scrollOffset to scrollOffset + visibleRows inclusive, which is visibleRows +
		// 1 rows. Null entries take no row.
		for (int i = scrollOffset; (i<=j.length-1) & (i<=visibleRows + scrollOffset) ; i++) {
			if (j[i]!=null) {
						  new StringBuffer("PAINTED ITEM:#").append(i).toString();
						  // Enabled items use selectedColor and disabled ones use normalColor. The
						  // cursor bar is filled before the text and moves it right by 2 pixels.
						  gtr.setColor(j[i].enabled ? selectedColor : normalColor);
						  x=0;
						  if (i == currentItem) {							
							int c=gtr.getColor();
							gtr.setColor(cursorColor);
							gtr.fillRect(2,y,screenWidth/2,menuFont.getHeight());
							gtr.setColor(c);
							x=x+2;
						  }
						  if (j[i].checked) {
						  	// Centres a small dot in the row: with a 16-pixel font it sits at y +
						  	// 16 - 11 = y + 5, and the label is moved 6 pixels further right.
						  	gtr.fillRoundRect(2+x,y+menuFont.getHeight()-(6+menuFont.getHeight())/2,4,4,2,2);
						    x=x+6;
						  }
						  gtr.drawString(j[i].label, 2+x, y, Graphics.LEFT | Graphics.TOP);
						  y += menuFont.getHeight();
			} else {
						  new StringBuffer("ITEM IS EMPTY:#").append(i).toString();
			}
		}	
		
		return result;
	}

	public final void paint(Graphics g) {
		if (!visible) return;
		if (items == null) return;

		// Both images are anchored by their bottom-left corner at screenHeight, so the menu grows
		// upward from the bottom of the usable area.
		g.drawImage(snapshots[0], 0, screenHeight, Graphics.LEFT|Graphics.BOTTOM);
		if (snapshots[1] != null)
		{
			if (slideOffset < 8) { slideOffset+=4; }
			g.drawImage(snapshots[1], slideOffset, screenHeight - slideOffset, Graphics.LEFT|Graphics.BOTTOM);
		}
	}

	/**
	 * Grows the array by exactly one element on each call, copying the old entries first.
	 */
	public final void addItem(MenuItem item)
	{
		MenuItem tmpArray[];
		if (this.items != null) {
			tmpArray = new MenuItem[items.length + 1];
			System.arraycopy(this.items, 0, tmpArray, 0, items.length);
		} else
			tmpArray = new MenuItem[1];
		tmpArray[tmpArray.length - 1] = item;
		new StringBuffer(" OUTOUT ARRAY:").append(tmpArray.length).toString();
		if (items != null) new StringBuffer(" OLD ARRAY:").append(items.length).toString();
		items = tmpArray;
		new StringBuffer(" NOW ARRAY:").append(items.length).toString();
	}

	/**
	 * The first key group opens the menu at the top item, or acts as FIRE while it is shown. The
	 * second closes the submenu, then the menu, and sends "System.Right" while the menu is hidden.
	 * Returns false only for other keys while the menu is hidden, leaving them to the caller.
	 */
	public final boolean handleKey(int keyCode, int gameAction) {
		if (keyCode == -6 | keyCode == 21 | keyCode == -21) {
			if (!visible) {
				cursors[0] = 0;
				submenuIndex = -1;
				moveCursor(0,0);
				this.setVisible(true);
			} else {
				this.handleKey(0,Canvas.FIRE);
			}
		} else if (keyCode == -7 | keyCode == 22 | keyCode == -22) {
			if (visible) {
			  if (submenuIndex>=0) {
				submenuIndex = -1;
				moveCursor(0,0);
			  } else {
				this.setVisible(false);
			  }
			} else {
				notifyEvent("System.Right");
			}
		} else if (!visible) {
		    return false;
		} else if (gameAction == Canvas.DOWN) {
			moveCursor(1,submenuIndex>=0 ? 1: 0);
		} else if (gameAction == Canvas.UP) {
			moveCursor(-1,submenuIndex>=0 ? 1: 0);
		} else if (gameAction == Canvas.FIRE | gameAction == Canvas.RIGHT & submenuIndex < 0 & items[cursors[0]].hasSubmenu) {
		  if (visible) {
			if (submenuIndex < 0) {
			   // A submenu opens only when it is both flagged and has children. Otherwise the item
			   // itself is activated.
			   if (items[cursors[0]].hasSubmenu &items[cursors[0]].children != null)
			   {
			   	submenuIndex = cursors[0]; 
			   	cursors[1] = 0;
				moveCursor(0,1);
			   }
			   else
				activate(items[cursors[0]]);
			} else {
				activate(items[submenuIndex].children[cursors[1]]);
			}
		  }
		} else if (gameAction == Canvas.LEFT & submenuIndex >= 0) {
			submenuIndex = -1;
			moveCursor(0,0);
		}
		return true;
	}

	/**
	 * Null or disabled items do nothing. Otherwise the item's command is sent and the menu closes.
	 */
	private void activate(MenuItem item)
	{
		if (item == null) return;
		if (!item.enabled) return;
		notifyEvent(item.command);
		this.setVisible(false);
	}
	
	public final boolean isVisible() {
		if (!visible) return false;
		else return true;
	}

/** Move cursor up / down
* @param delta 
* @param menuItem 0 = Parent, 1 = Submenu
*/
	private void moveCursor(int delta, int menuItem)
	{
		// A delta of 0 changes nothing and just redraws the level, which is how callers refresh
		// the images after opening or closing a level.
		int current = cursors[menuItem];
		int scrollOffset = scrollOffsets[menuItem];
		MenuItem[] j;
		if (menuItem != 0)
			j = items[submenuIndex].children;
		else
			j = items;
		
		// Wraps at both ends: moving up from row 0 goes to the last item, and moving down past the
		// last returns to 0.
		current = current + delta;
		if (current >= j.length)
			current = 0;
		else if (current < 0)
			current = j.length-1;

		// Keeps the cursor inside scrollOffset..scrollOffset+visibleRows. For example, with
		// visibleRows 8, cursor 10 and offset 0, the offset becomes 2.
		if (scrollOffset < current - visibleRows) {
			scrollOffset = current - visibleRows; 
			} 
		else if (scrollOffset > current) {
			scrollOffset = current;
		}

		cursors[menuItem] = current;
		scrollOffsets[menuItem] = scrollOffset;

		if (menuItem != 0) {
		  // Only the fillAlpha call depends on this test, so it runs on the top-level image once
		  // per opening of a submenu. The submenu image below is redrawn on every call.
		  if (snapshots[1]==null)
			Gfx.fillAlpha(snapshots[0].getGraphics(),0,0,snapshots[0].getWidth(),snapshots[0].getHeight(),0,100);
			snapshots[1] = renderMenu( items[submenuIndex] );
		} else { 
			// Redrawing the top level drops the submenu image and restarts the slide, so closing a
			// submenu leaves only the top level on screen.
			snapshots[0] = renderMenu(null);
			snapshots[1] = null;
			slideOffset = 0;
		}
	}

	public final void setListener(zalvaza.MPlayer.PlayerCanvas l)
	{
		listener = l;
	}
	
	private void notifyEvent(String s)
	{
		if (listener != null) {
			listener.handleCommand(s);
		}
	}
	
	private void setVisible(boolean s) 
	{
		// The listener hears about visibility only when it actually changes.
		if (visible != s)
			notifyEvent(s ? "System.Hide" : "System.Show");
		visible = s;
	}
	
	/**
	 * Returns true whenever the menu is shown, so the caller ignores the tap. A tap inside the
	 * shown box becomes a row index, made from the distance to the image height in font lines plus
	 * the scroll offset. The cursor moves there and fires. A tap outside acts like the closing
	 * key. Exceptions are swallowed.
	 */
	public final boolean handlePointer(int x,int y) 
	{
		if (this.visible) {
		  try {
		  	int offset = 0;
			if (submenuIndex < 0) {
				if (y > screenHeight - snapshots[0].getHeight() & x<snapshots[0].getWidth()) {
					y = ( y-snapshots[0].getHeight() ) / menuFont.getHeight() + scrollOffsets[0];
					if (y < items.length) {
						moveCursor(y - cursors[0] ,0);
						this.handleKey(0,Canvas.FIRE);
					}
				} else {
					this.handleKey(-22,0);
				}
			} else {
				if (y > screenHeight - snapshots[1].getHeight() - slideOffset & x>slideOffset & x<slideOffset + snapshots[1].getWidth()) {
					y = (y-snapshots[1].getHeight() + slideOffset ) / menuFont.getHeight() + scrollOffsets[1];
					if (y < items[submenuIndex].children.length) {
						moveCursor(y - cursors[1] ,1);
						this.handleKey(0,Canvas.FIRE);
					}
				} else {
					this.handleKey(-22,0);
				}
			}
		  } catch (Exception e) 
		  {
		  }
		return true;
		}
		return false;
	}
}
