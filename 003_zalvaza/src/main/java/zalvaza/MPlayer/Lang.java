/*
 * Holds the loaded language text, looks up numbered strings in it, and provides the string helpers
 * that split comma-separated label lists. loadText must fill the text before any lookup, and
 * EffectsCanvas reads labels in its static initializers, so loading has to happen before that
 * class is first used.
 */
package zalvaza.MPlayer;

import java.io.InputStream;
import java.util.Vector;

import unnamed.StringUtil;

/**
所有关于语言文件的东西，都在这！！
*/
public final class Lang {
	private static String text=null;

	public static String audioExtensions = ",.mp3,.wav,.mid,.amr,.wma,.aac,.m4a",

						videoExtensions = ",.3gp,.mp4,.mpg",

						imageExtensions = ",.jpg,.png,.gif",

						textExtensions = ",.txt,.lrc";

	public final static boolean loadText(InputStream i) {
		try{
			String txt=StringUtil.readAll(i);
			int p=0;
			String tmp=null;
			do{
				// Each line is cut one character before its newline, dropping for example a CR,
				// and a newline is re-added; e.g. "ab\r\ncd\r\n" appends "ab\n" and "cd\n". A last
				// line without a newline is not copied.
				int q=txt.indexOf("\n",p+1)-1;
				if(q<0) break;
				tmp=txt.substring(p,q);
				text+=tmp+"\n";
				p=q+2;
			}while(p>0);
			return true;
		}catch(Exception err) {
			 System.out.println("ERROR!");
			err.printStackTrace(); //IMPORTANT
			return false;
		}
	}
	public final static String lookupText(int index,boolean apply) {
		// Pads the index to three digits: the first digit picks the section header, the last two
		// form the key; e.g. 104 looks for "04:" after "[1" and a newline.
		String digits=("000"+index);
		digits=digits.substring(digits.length()-3);
		String prefix="["+digits.substring(0,1)+"\n";//eg:[0\n
		int sectionStart=text.indexOf(prefix);//如果存在
		// A missing section gives an empty string; the value runs to the end of its line, with
		// literal backslash-n sequences turned into newlines.
		if(sectionStart<0) return "";
		String key=digits.substring(1)+":";
		String result="";
		int start=text.indexOf(key,sectionStart)+key.length();
		int end=text.indexOf("\n",start);
		result=replaceAll("\\n", "\n", text.substring(start,end));
		if(apply) {
      String fsapi=System.getProperty("microedition.io.file.FileConnection.version");
      // A missing property is shown as "NO :(" instead of being substituted.
      if(fsapi==null) fsapi="NO :(";
			result=replaceAll("%FSAPI%",fsapi,result);
      String mmapi=System.getProperty("microedition.media.version");
      if(mmapi==null) mmapi="NO :(";
			result=replaceAll("%MMAPI%",mmapi,result);
			result=replaceAll("%PLATFORM%",System.getProperty("microedition.platform"),result);
			result=replaceAll("%VER%","1.0 αBuild24",result);
		}
		return result;
	}
	public final static String getText(int index) {
		return  lookupText(index,false);
	}

	public static String replaceAll(String find,String replacement,String src) {
		// Replaces every occurrence as plain text, left to right; a null src or replacement
		// returns a marked message instead.
		if(src==null) return src+"\n\n[err#1 by Langs]";
		if(replacement==null) return src+"\n\n[err#3 by Langs]";
		StringBuffer buffer=new StringBuffer();
		int index;
		while((index=src.indexOf(find))!=-1) {
			buffer.append(src.substring(0,index)+replacement);
			src=src.substring(index+find.length());
		}
		buffer.append(src);
		return buffer.toString();
	}

	/**
	 * Returns exactly n entries: extra fields are dropped and missing ones stay null; e.g. "A,B,C"
	 * with n 4 gives A, B, C and null.
	 */
	public static String []  splitFields(String src,int n) {
				//src 里需要有 ","
			String[] r=new String[n];
			int i=0;
			int p=0;
			int lookp;
			int index;
			do{
					lookp=p+1;       //避免重复
					index = src.indexOf(",",lookp);
					if(index == -1) index = src.length();
					r[i]=src.substring(p,index);
					p=index+1;
					i++;
			}while(i < n && p > -1 & p < src.length());
			return r;
	}
	public static String [] split(String src, String ch){
		Vector v = new Vector();
		int p=0;
		int j = 0;
	  // The added separator makes the last piece end like the others; e.g. "a,b" split on ","
	  // gives a and b.
	  String b = src+ch;                                         //补上
		do{
			j = b.indexOf(ch, p+1);
			if(j == -1) j = b.length();
			v.addElement(b.substring(p, j));
		}while((p = j + 1 ) > -1 & p < b.length());

		String [] r = new String[v.size()];
		for(int k = 0; k < v.size(); k++){
			r[k] = v.elementAt(k).toString();
		}
		return r;
	}
}
