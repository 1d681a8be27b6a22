/*
 * Draws a three-entry start menu and handles every command from its own screens: the menu list,
 * the favorites list, the address form, the file browser, the rename form and the search box all
 * route through the single commandAction, which branches on the source displayable. Favorites live
 * in the "LoveList1" record store, with record 1 as a counter, and are mirrored in loveItems,
 * loveIds and loveList, which stay index-aligned. A chosen address passes through mapName and then
 * kindOf, which sends it to the folder view, the book reader or the engine. For a track, the
 * playlist is rebuilt from the surrounding entries and saved.
 */
package zalvaza.MPlayer;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import unnamed.StringUtil;

public final class MainCanvas extends javax.microedition.lcdui.Canvas implements javax.microedition.lcdui.CommandListener  {
	public Display display=null;
	public LPlayer midlet=null;
	
	private SettingsForm settingsForm=null;
	private unnamed.BookReader bookView=null; 
	/**
	 * Built with this canvas, so the player and this menu share one engine for the life of the
	 * canvas.
	 */
	public PlayerCanvas engine=new PlayerCanvas(this);

	private unnamed.RenameForm renameForm;

	public EffectsCanvas fxManager=null;

	//主菜单		
	private static String[] menuItems={Lang.getText(301),Lang.getText(302),Lang.getText(303)};
	private int menuIndex=0;
	private Image logo=null;
	private javax.microedition.lcdui.Font font=javax.microedition.lcdui.Font.getFont(
		javax.microedition.lcdui.Font.FACE_SYSTEM,
		javax.microedition.lcdui.Font.STYLE_PLAIN,
		javax.microedition.lcdui.Font.SIZE_SMALL);
	
	//播放主界面控制
	private javax.microedition.lcdui.Command playCommand=
		new javax.microedition.lcdui.Command(Lang.getText(5),
			javax.microedition.lcdui.Command.ITEM,1);
	public javax.microedition.lcdui.Command reloadCommand=
		new javax.microedition.lcdui.Command(Lang.getText(12),
			javax.microedition.lcdui.Command.ITEM,2);
	
	//通用控制
	private javax.microedition.lcdui.Command selectCommand=
		new javax.microedition.lcdui.Command(Lang.getText(2),
			javax.microedition.lcdui.Command.OK,1);
	public javax.microedition.lcdui.Command exitCommand=
		new javax.microedition.lcdui.Command(Lang.getText(4),
			javax.microedition.lcdui.Command.EXIT,2);
	public javax.microedition.lcdui.Command backCommand=
		new javax.microedition.lcdui.Command(Lang.getText(3),
			javax.microedition.lcdui.Command.BACK,2);
	
	//菜单列表
	private javax.microedition.lcdui.List mainMenu=
		new javax.microedition.lcdui.List(Lang.getText(13),
			javax.microedition.lcdui.List.IMPLICIT);
	private javax.microedition.lcdui.List loveList=
		new javax.microedition.lcdui.List(Lang.getText(14),
			javax.microedition.lcdui.List.IMPLICIT);
	/**
	 * Parallel to loveList rows and loveIds: position i in all three is the same favorite, and the
	 * delete command depends on that alignment.
	 */
	private Vector loveItems= new Vector();
	/**
	 * Record IDs, not positions, because deleting a record does not renumber the others.
	 */
	private Vector loveIds= new Vector();
	
	
	private javax.microedition.lcdui.Alert alert=null;
	private javax.microedition.lcdui.Command favoriteCommand=
		new javax.microedition.lcdui.Command(Lang.getText(7),
			javax.microedition.lcdui.Command.ITEM,3);
	private javax.microedition.lcdui.Command urlCommand=
		new javax.microedition.lcdui.Command(Lang.getText(304),
			javax.microedition.lcdui.Command.ITEM,4);
	private javax.microedition.lcdui.Command renameCommand=
		new javax.microedition.lcdui.Command(Lang.getText(305),
			javax.microedition.lcdui.Command.ITEM,5);
	private javax.microedition.lcdui.Command mainMenuCommand=
		new javax.microedition.lcdui.Command(Lang.getText(306),
			javax.microedition.lcdui.Command.ITEM,99);
	private javax.microedition.lcdui.Command saveCommand=
		new	javax.microedition.lcdui.Command(Lang.getText(6),
			javax.microedition.lcdui.Command.OK,1); 
	private javax.microedition.lcdui.Command deleteCommand=
		new	javax.microedition.lcdui.Command(Lang.getText(22),
			javax.microedition.lcdui.Command.ITEM,6); 
				
	private javax.microedition.lcdui.Form addressForm
		=new javax.microedition.lcdui.Form(Lang.getText(15));
	private javax.microedition.lcdui.TextField addressField
		=new javax.microedition.lcdui.TextField(Lang.getText(16),null,250,javax.microedition.lcdui.TextField.ANY);
	
	public unnamed.FileBrowserList fileBrowser=null;
	private javax.microedition.lcdui.TextBox addressBox=new javax.microedition.lcdui.TextBox(Lang.getText(304),"",100,0);
	
	public String errorLog=null;//用来debug的信息

	/**
	 * Alternating pattern and replacement pairs read from the resource "/d"; mapName reads entry i
	 * as the pattern and i+1 as the result.
	 */
	private String[] mappings=null;
	
	/**
	 * Record 1 holds the highest record ID used so far. With no counter the default "1" gives ID
	 * 2; the next add gives 3. The in-memory lists change only after both writes succeed, and any
	 * failure is silently ignored.
	 */
	private void addLove(String what){
		//添加本地/网络地址到我的最爱列表
		javax.microedition.rms.RecordStore rs=null;
		try{
			rs=javax.microedition.rms.RecordStore.openRecordStore("LoveList1",true);
			int recordID=Integer.parseInt(unnamed.ConfigStore.readString(rs,1,"1"))+1;
			unnamed.ConfigStore.writeString(rs,recordID,what);
			unnamed.ConfigStore.writeString(rs,1,String.valueOf(recordID));
			loveItems.addElement(what);
			loveIds.addElement(new Integer(recordID));
			loveList.append(StringUtil.lastSegment(what,"/"),null);
			rs.closeRecordStore();
		}catch(Exception e){
		}
	}
	
	/**
	 * Clears all three mirrors before reading, so reloading never duplicates rows.
	 */
	private void loadLoveList(String rsName) {
		javax.microedition.rms.RecordStore rs=null;
		try{
			rs=javax.microedition.rms.RecordStore.openRecordStore(rsName,true);
			int recordCount=Integer.parseInt(
				unnamed.ConfigStore.readString(rs,1,"0")
				)+1;
			loveList.deleteAll(); loveItems.removeAllElements(); loveIds.removeAllElements();
			String rs_Value;
			
			// Reads records 2 through the stored counter. For example, a counter of 4 reads
			// records 2, 3 and 4, and a missing counter ("0") reads nothing. Empty values are
			// skipped; loveIds keeps the record ID of each entry.
			for(int rs_index=2;rs_index<recordCount;rs_index++){
				rs_Value=unnamed.ConfigStore.readString(rs,rs_index,"");
				if(rs_Value.length()>0){
					loveItems.addElement(rs_Value);
					loveIds.addElement(new Integer(rs_index));
					loveList.append(StringUtil.lastSegment(rs_Value,"/"),null);
				}
			}
			rs.closeRecordStore();
		}catch(Exception e){
		}
	}
			
	/**
	 * stage names the step in progress; any exception aborts the remaining steps and stores that
	 * stage plus the message in errorLog.
	 */
	public MainCanvas(LPlayer midlet){
		String stage="主菜单_装载_创建全局控制器(EQ)";
		try{
		try{
			// A missing logo leaves logo null, and paint then draws the title text instead.
			logo=Image.createImage("/LOGO.png");
		}catch(Exception e){logo=null;}
		this.midlet=midlet;
		display=midlet.display;
		
		stage="主菜单_装载_Title和Commands";		
		this.setTitle("LPlayer");
		this.addCommand(selectCommand);
		this.addCommand(exitCommand);
		this.addCommand(playCommand);
		this.setCommandListener(this);	
		
		stage="我的最爱_初始";	
		loveList.addCommand(backCommand);
		loveList.addCommand(deleteCommand);
		loveList.setSelectCommand(selectCommand);
		loveList.setCommandListener(this);
		stage="我的最爱_载入最爱列表";	
			// Loads favorites before the menus are shown, so the favorites screen is populated on
			// first use.
			loadLoveList("LoveList1");
		
		stage="播放选单_初始";	
		mainMenu.append(Lang.getText(19),null);
		mainMenu.append(Lang.getText(402),unnamed.Gfx.loadImage("/d.png"));
		mainMenu.append(Lang.getText(14),unnamed.Gfx.loadImage("/love.png"));
		mainMenu.append(Lang.getText(15),unnamed.Gfx.loadImage("/net.png"));
		mainMenu.addCommand(backCommand);
		mainMenu.setSelectCommand(selectCommand);
		mainMenu.setCommandListener(this);

		stage="输入地址页_初始";	
		addressForm.append(addressField);
		addressForm.append(Lang.getText(201));
		addressForm.addCommand(selectCommand);
		addressForm.addCommand(backCommand);
		addressForm.addCommand(favoriteCommand);
		addressForm.setCommandListener(this);
		
		stage="特殊文件名映射";
		String configsStr=null;
		// Reads the whole resource in one go, sized by available().
		InputStream is=getClass().getResourceAsStream("/d");
		byte configsBytes[]=new byte[is.available()];
		is.read(configsBytes);
		is.close();
		configsStr=unnamed.StringUtil.fromBytes(configsBytes);
		mappings=Lang.split(configsStr,"|");
		System.out.println(configsStr);

		// The browser is built only when the FileConnection API reports a version; otherwise
		// fileBrowser stays null and the menu's file entry shows a message instead.
		if((fileBrowser==null)&
			(System.getProperty("microedition.io.file.FileConnection.version")!=null)
		){//可视文件管理器在本地文件设备需要
			stage="文件浏览器_初始";	
			fileBrowser=new unnamed.FileBrowserList(Lang.getText(402),true);	
			fileBrowser.labels=Lang.split(Lang.getText(223),"|");
			// Bit 4 of config byte 1 enables rename and delete in the browser.
			if((unnamed.ConfigStore.readByte(1)&4)==4){
				fileBrowser.addCommand(renameCommand);
				fileBrowser.addCommand(deleteCommand);
			}
			fileBrowser.addCommand(backCommand);
			fileBrowser.addCommand(favoriteCommand);
			fileBrowser.addCommand(urlCommand);
			fileBrowser.addCommand(mainMenuCommand);
			fileBrowser.setSelectCommand(selectCommand);
			fileBrowser.setCommandListener(this);	
			// Reuses the icon of main menu entry 1, so mainMenu must be filled before this point.
			fileBrowser.rootIcon=mainMenu.getImage(1);
			fileBrowser.dirIcon=unnamed.Gfx.loadImage("/a.png");
			fileBrowser.fileIcon=unnamed.Gfx.loadImage("/f.png");
			fileBrowser.matchIcon=unnamed.Gfx.loadImage("/m.png");
			// iconRules gets an image followed by the text extension list.
			fileBrowser.iconRules.addElement(unnamed.Gfx.loadImage("/f_t.png"));
			fileBrowser.iconRules.addElement(Lang.textExtensions);
			goToRoot();
			addressBox.addCommand(selectCommand);
			addressBox.addCommand(backCommand);	
			addressBox.setCommandListener(this);
		}
			// Bit 1 of config byte 4 loads the effects screen at startup; return merely ends the
			// constructor early.
			byte ConfigsByte=unnamed.ConfigStore.readByte(4);
			if ((ConfigsByte&1)!=1)return;
				loadFx("fxman");
	}
	catch(Exception e){
		errorLog=stage+"\nJVM:"+e.getMessage();
	}
	}
	/**
	 * Layers three filled rectangles as a frame, then the title, the version tag and the menu. For
	 * example, with a 12 px font the step is 16, so entry 2 is highlighted at y = 35 + 2 × 16 =
	 * 67.
	 */
	protected final void paint(javax.microedition.lcdui.Graphics g){
		g.setColor(0x405F25);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0x6DA440);
		g.fillRect(2,34,getWidth()-4,getHeight()-30);
		g.setColor(0x8CC464);
		g.fillRect(5,36,getWidth()-10,getHeight()-40);
		int menuItemStep=font.getHeight()+4;
		if(logo==null){
			// Without a logo, the text is drawn four times in white, offset by one pixel in each
			// direction, then once in blue at the center, which gives an outline.
			String logoStr=Lang.getText(1);
			g.setColor(0xFFFFFF);
			g.drawString(logoStr,getWidth()/2-1,10,g.TOP|g.HCENTER);//左
			g.drawString(logoStr,getWidth()/2+1,10,g.TOP|g.HCENTER);//右
			g.drawString(logoStr,getWidth()/2,9,g.TOP|g.HCENTER);//上
			g.drawString(logoStr,getWidth()/2,11,g.TOP|g.HCENTER);//下
			g.setColor(0x27537C);g.drawString(logoStr,getWidth()/2,10,g.TOP|g.HCENTER);
		}else{
			g.drawImage(logo,getWidth()/2,3,g.TOP|g.HCENTER);
		}
		
		g.setColor(0x000000);
		g.setFont(font);
		// The version tag uses the same outline technique: four black copies, then the light green
		// one.
		String aboutStr="\u03B1Build24";
		g.drawString(aboutStr,1,0,g.TOP|g.LEFT);
		g.drawString(aboutStr,1,2,g.TOP|g.LEFT);
		g.drawString(aboutStr,0,1,g.TOP|g.LEFT);
		g.drawString(aboutStr,2,1,g.TOP|g.LEFT);
		g.setColor(0xADDE8F);
		g.drawString(aboutStr,1,1,g.TOP|g.LEFT);
		
		g.setColor(0xADDE8F);
		g.fillRect(10,35+menuIndex*menuItemStep,getWidth()-20,font.getHeight()+1);
		g.setColor(0x2E451B);
		for(int xxx=0;xxx<menuItems.length;xxx++){
			g.drawString(menuItems[xxx],getWidth()/2,35+xxx*menuItemStep,g.TOP|g.HCENTER);
		}
	}
	
	/**按地址播放，并返回映射后地址
	* */
	private String playResolved(String address){
		// Returns the mapped address so the caller can find the playing entry in the playlist it
		// rebuilds afterwards.
		String address_mapped=mapName(address);
		engine.loadTrackInBackground(address_mapped);
		engine.showPlayer();
		return address_mapped;
	}
	
	/**映射特殊文件名
	* */	
	private String mapName(String orinal){
		// The first matching pattern wins. Any exception, such as mappings being null after a
		// failed constructor, or an odd count that makes i+1 out of range, falls back to the
		// unmapped address.
		try{
			for (int i=0;i<mappings.length;i+=2){
				if(StringUtil.matches(mappings[i],orinal)){
					return mappings[i+1];
				}
			}
			return orinal;
		}catch(Exception e){
			return orinal;
		}
	}
				
	/**在文件浏览器中打开“file:///”地址所指的文件夹
	*/
	private void openFolder(String address){
	 try{
		fileBrowser.model.setPath(address.substring(8));
		fileBrowser.rebuildList();
		display.setCurrent(fileBrowser);
	 }catch(Exception e){
	 }
	}
	
	
	/**打开一本电子书
	* 格式：要打开的电子书地址，用“res:”前缀表示本地，“file:”表示外部文件
	*/
	private void loadEBook(String address){
		// "file:" opens through the browser model and closes it after reading; "res:" reads a
		// bundled resource without the prefix; any other prefix leaves the stream null and shows
		// message 224.
		InputStream eBookData=null;
		System.out.println("LoadEBook:"+address);
		if(address.toLowerCase().startsWith("file:")){
			fileBrowser.model.setUrl(address);			
			eBookData=fileBrowser.model.openStream();
		}else if(address.toLowerCase().startsWith("res:")){
			eBookData=getClass().getResourceAsStream(address.substring(4));
		}
		if(eBookData!=null){
			// The reader is created on the first book, and reloadCommand is added only then, so
			// the reload command appears only once a book exists.
			if(bookView==null){
				bookView=new unnamed.BookReader(this);		
				this.addCommand(reloadCommand);
			}
			bookView.open(eBookData);
			bookView.show();
			if(address.toLowerCase().startsWith("file:")){
				fileBrowser.model.close();
			}
		}else{
			showMessage(Lang.getText(224));
		}		
	}
	
	protected final void keyPressed(final int keyCode) {
		try{
		// The selection wraps around: with three items, UP at index 0 gives -1, which becomes 2.
		// FIRE behaves as if the select command had been chosen on this canvas.
		if(getGameAction(keyCode)==UP){
			menuIndex--;
		}else if(getGameAction(keyCode)==DOWN){
			menuIndex++;
		}else if(getGameAction(keyCode)==FIRE){
			commandAction(selectCommand,this);
		}
		if(menuIndex<0)menuIndex=menuItems.length-1;
		if(menuIndex>(menuItems.length-1))menuIndex=0;			
		repaint();
		}
		catch(Exception e){
		}
	}
	public final void  commandAction(Command c,Displayable d){
		// Checked before the source screen, so this command returns to the menu list from any
		// screen that carries it.
		if (c.equals(mainMenuCommand)){
			display.setCurrent(mainMenu);
			return;
		}
		if (d.equals(this)){
			if(c.equals(exitCommand)){
				try{
					// notifyDestroyed runs even if destroyApp throws.
					midlet.destroyApp(true);
				}catch(Exception e){
				}
				midlet.notifyDestroyed();
			}
			else if(c.equals(playCommand)){
				engine.showPlayer();
			}
			else if(c.equals(reloadCommand)) bookView.show();
			//判断Select菜单
			else if(c.equals(selectCommand)&&d.equals(this)){
				if (menuIndex==0){
					display.setCurrent(mainMenu);
				}else if(menuIndex==1){
					// When the equalizer class is missing, fxManager stays null and only the error
					// alert appears.
					loadFx("fxman");
					if(fxManager!=null) fxManager.show();
				}else if(menuIndex==2){
				//info
				if(settingsForm==null){
					settingsForm=new SettingsForm(this);
				}
				// Settings are loaded before the form is shown, and the page is built after it
				// becomes current.
				settingsForm.loadSettings();
				midlet.display.setCurrent(settingsForm);
				settingsForm.buildPage();
				}
			}
		}
		//主菜单
		else if(d.equals(mainMenu)){
			if(c.equals(selectCommand)){
			if(mainMenu.getSelectedIndex()==0){
				javax.microedition.rms.RecordStore rs=null;			
				try{
					// Record 1 holds "count,index". If splitting fails, ",0" is appended so the
					// index defaults to 0.
					rs=javax.microedition.rms.RecordStore.openRecordStore("LastPlay",true);
					String lastP[];
					try{
						lastP=Lang.splitFields(unnamed.ConfigStore.readString(rs,1,"0,0"),2);
					}catch(Exception e){
						lastP=Lang.splitFields(
							unnamed.ConfigStore.readString(rs,1,"0")+",0"
							,2
						);
					}
					// Prefixing "0" makes an empty field parse as 0. For example, "2,1" gives
					// recordCount 3, reads records 2, 3 and 4, then sets index "01", which is 1.
					int recordCount=Integer.parseInt("0"+lastP[0])
						+1;
					// Only a negative stored count reaches this return, which leaves without
					// showing the player.
					if(recordCount<=0)return;
					engine.clearPlaylist();
					String rs_Value;
					for(int rs_index=0;rs_index<recordCount;rs_index++){
						rs_Value=unnamed.ConfigStore.readString(rs,rs_index+2,"");
						if(rs_Value.length()>0)engine.addTrack(rs_Value);
					}
					rs.closeRecordStore();
					engine.savePlaylistInBackground();
					
				try{engine.currentIndex=Integer.parseInt("0"+lastP[1]);
				}catch(Exception e){ }
						// Any failure in this block still falls through to showPlayer with
						// whatever playlist the engine holds.
						engine.skipTrack(0);
					engine.savePlaylistInBackground();
				}catch(Exception e){}
				engine.showPlayer();
				
			}
			else if(mainMenu.getSelectedIndex()==1){
				if(fileBrowser==null){
					showMessage(Lang.getText(205));
				}else{
					// Bit 2 of config byte 1 keeps the last folder; otherwise the browser restarts
					// at the root.
					if((unnamed.ConfigStore.readByte(1)&2)!=2)goToRoot();
					display.setCurrent(fileBrowser);
				}
			}
			else if(mainMenu.getSelectedIndex()==2){
				display.setCurrent(loveList);
			}
			else if(mainMenu.getSelectedIndex()==3){
				display.setCurrent(addressForm);
			}
			}else
			//主菜单的Back:返回
			if(c.equals(backCommand)){
				display.setCurrent(this);
			}
		}else 
		//我的最爱
		if(d.equals(loveList)){			
			int loveListIndex=loveList.getSelectedIndex();
			if(c.equals(selectCommand)){
				if(loveListIndex<0){
					showMessage(Lang.getText(203));
					return;
				}
				
			// Folders open in the browser, books in the reader, and anything else starts playing.
			// The playlist is then rebuilt from every favorite that maps to a plain file. For
			// example, with [folder, a.mp3, b.txt, c.mp3], picking c.mp3 gives the playlist [a, c]
			// with currentIndex 1.
			String address=loveItems.elementAt(loveListIndex).toString();
			address=mapName(address);
			if(kindOf(address)==2){
				openFolder(address);
				return;
			}else if(kindOf(address)==1){
				loadEBook(address);
			}else{
				String forIndexAddr=playResolved(address);
				
				
			int itemCount=loveItems.size();
				engine.clearPlaylist();		
				String currentListAddr;
				int trackIndex=0;
				for(int listIndex=0;listIndex<itemCount;listIndex++){
					currentListAddr=loveItems.elementAt(listIndex).toString();
						currentListAddr=mapName(currentListAddr);
						if (kindOf(currentListAddr)==0){
							engine.addTrack(currentListAddr);
							// When the same address appears twice, the later position wins.
							if(currentListAddr.equals(forIndexAddr))
								engine.currentIndex=trackIndex;
							trackIndex++;
						}
				}
				engine.savePlaylistInBackground();
			}
			}
			else if(c.equals(deleteCommand)){
				if(loveListIndex<0){
					showMessage(Lang.getText(203));
					return;
				}

			javax.microedition.rms.RecordStore rs=null;
			try{
				rs=javax.microedition.rms.RecordStore.openRecordStore("LoveList1",true);
				// Deletes by stored record ID because list positions shift after each removal. The
				// counter is not lowered, so IDs are not reused. If the record delete fails, none
				// of the three mirrors changes.
				rs.deleteRecord(((Integer)loveIds.elementAt(loveListIndex)).intValue());
				rs.closeRecordStore();
				loveItems.removeElementAt(loveListIndex);
				loveIds.removeElementAt(loveListIndex);
				loveList.delete(loveListIndex);
			}catch(Exception e){
			}
			}
			else if(c.equals(backCommand)){
				display.setCurrent(mainMenu);
			}
		}
		//输入地址
		else if(d.equals(addressForm)){
			if(c.equals(selectCommand)){
			// An entered track becomes a one-entry playlist.
			String f=mapName(addressField.getString());
			if(kindOf(f)==2){
				openFolder(f);
				return;
			}else if(kindOf(f)==1){
				loadEBook(f);
			}else{
				playResolved(f);
				engine.clearPlaylist();
				engine.addTrack(f);
				engine.currentIndex=0;
				engine.savePlaylistInBackground();
			}
			}
			else if(c.equals(backCommand)){
				display.setCurrent(mainMenu);
			}
			else if(c.equals(favoriteCommand)){
				addLove(addressField.getString());
				showMessage(Lang.getText(204));
			}
		}else
		if(d.equals(renameForm)){
			// The browser comes back first in every case. A valid save relabels the selected row,
			// and a trailing "/" is restored when the original path was a folder so the row still
			// navigates as one.
			display.setCurrent(fileBrowser);
			if(c.equals(saveCommand)&&renameForm.isValid()){
				String name=renameForm.nameField.getString();
				if(!name.endsWith("/")&renameForm.originalPath.endsWith("/"))
					name+="/";
				fileBrowser.set(fileBrowser.getSelectedIndex(),name,
					fileBrowser.getImage(fileBrowser.getSelectedIndex()));
			}else if(c.equals(saveCommand)){
				showAlert("Error@Saving\n保存失败",AlertType.ERROR);
			}
			// The form is dropped after any command, so the next rename builds a fresh one.
			renameForm=null;
		}else
		if(d.equals(addressBox)){
			display.setCurrent(fileBrowser);
			if(c.equals(selectCommand)){
				// Moves the browser selection to the first row containing the typed text.
				fileBrowser.selectFirstContaining(addressBox.getString());
			}
		}else
		//浏览本地文件
		if(d.equals(fileBrowser)){
			String f = fileBrowser.getString(fileBrowser.getSelectedIndex());
			if(c.equals(selectCommand)){	
				//文件夹或上级目录
				if((f.endsWith("/"))||(f.equals(".."))){
					fileBrowser.changeDirectory(f);
					fileBrowser.rebuildList();
					return;
				}else
				//文件
				if(f.length()<4)return;
				if(kindOf(f)==1)
					loadEBook("file:///"+fileBrowser.model.path+f
					);
				else{
					engine.loadTrackInBackground("file:///"+fileBrowser.model.path+f);
					engine.clearPlaylist();
					String currentListAddr;
					int itemCount=fileBrowser.size();
					int listIndex=0;
					// Row 0 is skipped. listIndex counts only track rows, so currentIndex is a
					// playlist position rather than a browser row.
					for(int i1=1;i1<itemCount;i1++){
						currentListAddr=fileBrowser.getString(i1);
						if(kindOf("file:///"+fileBrowser.model.path+currentListAddr)==0){
							engine.addTrack("file:///"+fileBrowser.model.path+currentListAddr);
							if(currentListAddr.equals(f))
								engine.currentIndex=listIndex;
							listIndex++;
						}
					}
					engine.savePlaylistInBackground();
					engine.showPlayer();
				}
			}
			else if(c.equals(backCommand)){	
				// An empty path is the root, so Back leaves for the menu.
				if(fileBrowser.model.path.length()==0){
					display.setCurrent(mainMenu);
					return;
				}	
				String curPath=fileBrowser.model.path;
				// For example, "e:/music/rock/" loses its trailing slash and becomes "rock". After
				// moving up, the cursor lands on the folder just left.
				String prevPath=curPath.substring(0,curPath.length()-1);
				prevPath=prevPath.substring(prevPath.lastIndexOf('/')+1);
				fileBrowser.changeDirectory("..");
				fileBrowser.rebuildList();
				fileBrowser.selectFirstContaining(prevPath);
				return;
			}
			else if(c.equals(favoriteCommand)){
				addLove("file:///"+fileBrowser.model.path+f);
				showAlert(Lang.getText(204),AlertType.INFO);
			}
			else if(c.equals(urlCommand)){
				display.setCurrent(addressBox);
			}
			else if(c.equals(deleteCommand)){
				try{
					javax.microedition.io.file.FileConnection fc=(javax.microedition.io.file.FileConnection)
						javax.microedition.io.Connector.open("file:///"+fileBrowser.model.path+f);
					// The connection closes even if delete throws, and the row is removed only
					// after the delete succeeds.
					try{fc.delete();}finally{fc.close();}
					fileBrowser.delete(fileBrowser.getSelectedIndex());
				}catch(Exception e){
					showAlert(Lang.getText(214),AlertType.ERROR);
				}
			}
			else if(c.equals(renameCommand)){
				renameForm=null;
				// A new form is created for each rename request, with this canvas as its listener
				// for save and back.
				renameForm=new unnamed.RenameForm(display,"file:///"+fileBrowser.model.path+f);
				renameForm.addCommand(backCommand);
				renameForm.addCommand(saveCommand);
				renameForm.setCommandListener(this);
			}
			else if(d.equals(addressBox)){
				if(c.equals(selectCommand)&true){
					fileBrowser.selectFirstContaining(addressBox.getString());
					display.setCurrent(fileBrowser);
				}else
				if(c.equals(backCommand)&true){
					display.setCurrent(fileBrowser);
				}
			}
		}
	}
	
	private void goToRoot(){
		// An empty path is the root listing, and its ticker shows the first label.
		fileBrowser.model.setPath("");
		fileBrowser.rebuildList();
		fileBrowser.getTicker().setString(fileBrowser.labels[0]);
	}
	
	public final void showAlert(String what, AlertType flag){
		// One alert is reused. With FOREVER the user must dismiss it, and the display then returns
		// to the screen shown before.
		if(alert==null)alert=new javax.microedition.lcdui.Alert(Lang.getText(17));
		alert.setString(what);
		alert.setTimeout(Alert.FOREVER);
		alert.setType(flag);
		display.setCurrent(alert);
	}
	
	public final void showMessage(String what){
		showAlert(what,AlertType.INFO);
	}
	
	/**
	 * The argument is ignored; this always shows the start menu.
	 */
	public final void showMainScreen(Object d){
		display.setCurrent(this);
	}
	
	public final void loadSettings(){
		try{
			//Load AppFlags
			unnamed.AppFlags.apply(unnamed.ConfigStore.readByte(0));
			//Load fileBrowser Filter
			if(fileBrowser!=null){
				// Bit 1 sets onlyMatches and bit 8 sets filterEnabled.
				byte browserConfigs=unnamed.ConfigStore.readByte(1);
				fileBrowser.onlyMatches=((browserConfigs & 1) == 1);
				fileBrowser.filterEnabled=((browserConfigs & 8) == 8);

			// Builds a comma-joined extension filter from the bits of config byte 2. For example,
			// 5 selects audio and image, then adds a final ",". Custom extensions from record 2 of
			// "CONFIGS" are preceded by a comma.
			byte fileFilterCfg=unnamed.ConfigStore.readByte(2);
			String fileFilter="";
			if((fileFilterCfg&1)==1) fileFilter+=Lang.audioExtensions;
			if((fileFilterCfg&2)==2) fileFilter+=Lang.videoExtensions;
			if((fileFilterCfg&4)==4) fileFilter+=Lang.imageExtensions;
			if((fileFilterCfg&8)==8) fileFilter+=","+unnamed.ConfigStore.readString("CONFIGS",2,"");
			if((fileFilterCfg&16)==16) fileFilter+=Lang.textExtensions;
			fileFilter+=",";
			fileBrowser.filter=fileFilter;
			}
			//Load Skin
			engine.loadSkin(String.valueOf(0));
			
			//LoadMode
			engine.loadMode=unnamed.ConfigStore.readByte(3);			
			// Cleared only when every step succeeds; a failure appends its message instead.
			errorLog=null;
		}catch(Exception e){
			errorLog=errorLog+"\n"+e.getMessage();
			e.printStackTrace();
		}
	}
	
	public final void loadFx(String fxName){
		// Acts only for "fxman" and only while no manager exists, so repeated calls reuse the
		// first one.
		if(StringUtil.matches(fxName,"fxman")&(fxManager==null))
		try{
			// Probing the equalizer class by name first turns a missing AMMS API into the
			// ClassNotFoundException alert instead of a failure inside the constructor; Error is
			// caught as well.
			Class.forName("javax.microedition.amms.control.audioeffect.EqualizerControl");
			fxManager=new EffectsCanvas("FXman",this);
		}catch(ClassNotFoundException e){
			showAlert(Lang.getText(208)+"\n"+Lang.getText(209),AlertType.ERROR);
		}catch(Exception e){
			showAlert(Lang.getText(208),AlertType.ERROR);
		}catch(Error jvmSucks){
			showAlert(Lang.getText(208)+"\n"+Lang.getText(209)+"\n"+jvmSucks.getMessage(),AlertType.ERROR);
		}
	}
	
	public static String mimeType(String address){
		//按扩展名判断格式，其余格式按"audio/x-"加扩展名处理
		String addressLowCase=address.toLowerCase();
		String result="";
		// Unknown extensions become "audio/x-" plus the last three characters. For example,
		// "song.aac" gives "audio/x-aac" and "a.flac" gives "audio/x-lac". An address shorter than
		// three characters is used whole.
		if ((addressLowCase.endsWith(".wav")))     result="audio/x-wave";
		else if(addressLowCase.endsWith(".mid"))   result="audio/midi";
		else if(addressLowCase.endsWith(".mp3"))   result="audio/mpeg";
		else if(addressLowCase.endsWith(".3gp"))   result="video/3gpp";
		else if(addressLowCase.endsWith(".png"))   result="image/x-png";
		else if(addressLowCase.endsWith(".jpg"))   result="image/jpeg";
		else if(addressLowCase.endsWith(".txt"))   result="text/plain";
		else if(addressLowCase.endsWith(".lrc"))   result="text/plain";
		else                            result="audio/x-"+addressLowCase.substring(Math.max(0,addressLowCase.length()-3));
		return result;
	}
	
	private static int kindOf(String address) {
		String mime=mimeType(address);
				
		//电子书
		if((mime.startsWith("text/")))
			return 1;
			
		//本地文件夹
		if(address.toLowerCase().startsWith("file:")&
			(address.endsWith("/")|address.endsWith("..")))
			return 2;		
		
		//普通文件		
		return 0;
	}

}
