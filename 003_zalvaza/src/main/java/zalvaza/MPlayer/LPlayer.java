/*
 * Entry MIDlet that builds the user interface once, on the first startApp call, and saves settings
 * through ConfigStore when destroyed. Startup reads stored settings, takes a two-letter language
 * code from the stored config or the device locale, and loads a language resource. It then sets
 * the text encoding from that file, builds MainCanvas, applies saved settings and shows the menu.
 * Each failure ends startup with an error Alert.
 */
package zalvaza.MPlayer;

import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ConfigStore;
import unnamed.StringUtil;

/**
 * L Player 主程序入口
 */
public class LPlayer extends MIDlet {
	
	private MainCanvas mainMenu = null;
	
	public Display display;
	
	public LPlayer(){
		display = Display.getDisplay(this);
	}

	protected void destroyApp(boolean unc) {
		ConfigStore.save();//保存设置
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		// startApp can run again after pauseApp; once the canvas exists, this return keeps the
		// menu from being rebuilt.
		if (mainMenu != null) return;//重复啦嘛……
		
		// stage holds the last step reached, so the catch block's Alert can tell where startup
		// failed.
		String stage = "RMS.Init";//initialization of the settings
		try {
			ConfigStore.init();
			
			stage = "RMS.Lang";
			String lc = ConfigStore.readString("CONFIGS",1,"");//读出语言
			// A stored value shorter than two characters counts as no saved language, e.g. ""
			// falls back to a locale such as "zh-CN".
			if (lc.length() < 2){
				stage = "RMS.Lang2";
				lc = System.getProperty("microedition.locale");
			}
			
			stage = "RMS.LangF1";
			// A null or one-character code throws here; the catch reports it at stage RMS.LangF1.
			lc = lc.substring(0,2).toLowerCase();
			
			InputStream in;
			stage = "RMS.LangF2";
			stage = "RMS.LoadLang";
			
			in = getClass().getResourceAsStream("/lang_"+lc+".txt");//试图读出
			// Fallback order is the chosen language, then English, then Chinese.
			if (in == null){
				stage = "RMS.LoadLang"+lc+"Err. Load[cn]";
				in = getClass().getResourceAsStream("/lang_en.txt");//Load EN lang file
			}
			if (in == null){
				stage = "Load[cn]";
				in = getClass().getResourceAsStream("/lang_zh.txt");//Load ZH lang file
			}
			if (!Lang.loadText(in)){//读出失败
				Alert errAlert = new Alert("ERROR!","Language语言文档错误!",null,AlertType.ERROR);
				display.setCurrent(errAlert);
				return;
			}
			
			StringUtil.encoding = Lang.getText(18);//text encoding named by the language file
			
			stage = "MM_Init";
			mainMenu = new MainCanvas(this);
			// MainCanvas signals failure through errorLog rather than by throwing, so it must be
			// checked before going on.
			if (mainMenu.errorLog != null){
				Alert errAlert = new Alert("ERROR!","主菜单载入错误:"+mainMenu.errorLog,null,AlertType.ERROR);
				display.setCurrent(errAlert);
				return;
			}
			
			//test the encoding, if unsupported load the GB mapping table
			try{
				"Hi".getBytes(StringUtil.encoding);
			}catch(Exception e){
				stage = "GBK.map";
				StringUtil.loadCharMap(getClass().getResourceAsStream("/gb2u.dat"));
			}
			
			stage = "MM_ConApply";
			// Settings are applied only after the encoding check and any character map load;
			// errorLog is checked again afterwards.
			mainMenu.loadSettings();//赋上上次的设置
			if (mainMenu.errorLog != null){
				Alert errAlert = new Alert("ERROR!","应用选项时错误:"+mainMenu.errorLog,null,AlertType.ERROR);
				display.setCurrent(errAlert);
				return;
			}
			
			stage = "ShowMM";
			display.setCurrent(mainMenu);
			
		}catch(Exception e){
			e.printStackTrace();
			Alert errAlert = new Alert("ERROR!","系统初始错误，在:"+stage+"\n\nJVM:"+e.getMessage(),null,AlertType.ERROR);
			display.setCurrent(errAlert);
		}
	}
}
