/*
 * Shows a two-page full-screen editor for the global AMMS equalizer (page 0) and reverb (page 1),
 * driven by game keys, star and pound. run() has two jobs. While loadState is 0 it fetches both
 * controls and restores their settings from ConfigStore record "FXM" (slot 1 equalizer, slot 2
 * reverb). Once loaded, it becomes an auto-repeat loop that nudges the selected equalizer slider
 * until keyReleased sets repeatDelta back to 0. keyReleased also writes the current page's
 * settings back in the string format run() parses. loadState and the layout sizes are static, so
 * every instance shares them, and paint picks what to draw from loadState.
 */
package zalvaza.MPlayer;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.amms.control.audioeffect.ReverbControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ConfigStore;
import unnamed.Gfx;
import unnamed.StringUtil;

public final class EffectsCanvas extends Canvas implements Runnable {
  private int page = 0;
  //页面标题
  private static String[] tabNames = {
    Lang.getText(104),Lang.getText(105),
  };
  private static String helpText = Lang.getText(20);

  //---------------------------------------------------------
  private static int loadState = 0;//0(未载入) 1(载入中) 3(载入完成) 2(载入失败)
  private Display display;
  private Displayable previous;
  private MainCanvas owner;
  /**
   * Loaded once at class initialization; when it is null, paint draws star and pound glyphs
   * instead.
   */
  private static Image leftRightImage=Gfx.loadImage("/FM_LR.PNG");
  /**
   * Sprite sheet: the 20x20 off and on switch at x 0 and 20 in the top strip, and at y 20 the two
   * selection-bar arrows, the one-pixel divider column and the 15x15 knob.
   */
  private static Image switchImage=Gfx.loadImage("/fm/switch.PNG");
  private Image background=null;

  //混响效果
  private EqualizerControl equalizer=null;
  private ReverbControl reverb=null;
  /**
   * Reverb rows are preset, level heading, level value and time value; run() trims the list to
   * reverbP-1 when reverb time is unsupported.
   */
  private static final int reverbP=4; //reverb items
  private static String[] reverbItems=Lang.splitFields(Lang.getText(212),reverbP);
  private static String[] reverbPresets = null;
  /**
   * Mirrors the control's enabled state; the soft key toggles it, and it is saved as the leading
   * y/n of slot 2.
   */
  boolean reverbEnabled = false;
  private int reverbPresetIndex = 0;

  //均衡器效果
  private static String[] eqItems;//类似混响的item方式
  /**
   * Fixed equalizer rows before the bands are preset, treble and bass, so band row i maps to band
   * i - eqP.
   */
  private static final int eqP=3;    //eq items
  /**
   * Read from the control in run(); they bound the band sliders and scale their knob positions.
   */
  private static int maxBandLevel,minBandLevel;
  boolean eqEnabled=false;
  private int cursor = 0;//当前项目
  private int scrollTop = 0; //项目滚动到的最顶上的那一项的Index

  private String[] eqPresets = null;
  private int eqPresetIndex;
  /**
   * Step used by the auto-repeat loop in run(): -5 or 5 while left or right is held on a slider
   * row, and 0 to stop the loop.
   */
  private int repeatDelta = 0;

  //各类尺寸
  private static int rowHeight = (Gfx.fonts[1].getHeight()<<1)+8;
  private static int visibleBottom=400;
  private static int visibleRows=2;    //最多可以显示几个项目

  //--------------------------------------------------------

  public EffectsCanvas(String title, MainCanvas s) {
    owner = s;
    display = owner.display;
    setFullScreenMode(true);
    setTitle(title);
    // Space left for rows after the 30-pixel header offset and three font-0 lines; e.g. height 320
    // with a 16-pixel font gives 242, and with rowHeight 40 visibleRows becomes 6. Both are
    // static, so the latest instance sets them for all.
    visibleBottom=getHeight()-30-(Gfx.fonts[0].getHeight()*3);
    visibleRows = visibleBottom/rowHeight;
    // Acts as a soft-key press. It starts the loading thread; a state 3 left by a previous
    // instance is reset first, so this instance loads its own controls.
    if(EffectsCanvas.loadState == 3) EffectsCanvas.loadState = 0;
    keyPressed(-21);
  }

  public final void run() {
    // Loading branch; while it runs, loadState 1 makes paint show the loading message.
    if(EffectsCanvas.loadState==0) {
      try{
        EffectsCanvas.loadState=1;
        EffectsCanvas.this.repaint();
        try{
          // Slot 2 holds a y/n enable flag followed by a preset name.
          String fxcache=ConfigStore.readString("FXM", 2, "ysmallroom");

          reverb = (ReverbControl)GlobalManager.getControl( "javax.microedition.amms.control.audioeffect.ReverbControl");
          reverbPresets=reverb.getPresetNames();
          reverbEnabled=fxcache.startsWith("y");
          reverb.setEnabled(reverbEnabled);//开启混响控制器
          //找到已保存预设的序号，找不到就用0
          String presetName=fxcache.substring(1);
          int found=0;
          for(int i=0;i<reverbPresets.length;i++) {
            if(StringUtil.matches(reverbPresets[i], presetName)) {
              found=i;
              break;
            }
          }
          reverbPresetIndex=found;
          // Applies the saved name itself, not the matched index; if this throws, the outer catch
          // prints it and the reverb-time probe is skipped.
          reverb.setPreset(fxcache.substring(1));
          // Probes whether reverb time is supported. If it throws, only the first reverbP-1 rows
          // are kept. reverbItems is static, so the shorter list stays for later instances.
          try{
            reverb.getReverbTime();
          }catch(Exception err) {
            String[] ri=new String[reverbP-1];
            System.arraycopy(reverbItems, 0, ri, 0, reverbP-1);
            reverbItems=ri;
          }
        } catch(Exception err) {
          err.printStackTrace();
        }//效果器控制的部分
        try{
          // Slot 1 holds a y/n flag, then comma-separated ints: preset index, treble, bass, then
          // one level per band.
          String fxcache=ConfigStore.readString("FXM", 1, "y0,50,50,0,0,0,0,0,0,0,0,0,0");

          equalizer = (EqualizerControl)GlobalManager.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
          maxBandLevel=equalizer.getMaxBandLevel();
          minBandLevel=equalizer.getMinBandLevel();

          eqPresets=equalizer.getPresetNames();

          String eqItemsString=Lang.getText(211);
          // Appends one label per band with its center frequency from the control; with 5 bands,
          // eqItems gets eqP+5 = 8 rows.
          for(int i=1;i<=equalizer.getNumberOfBands();i++) eqItemsString+=(","+"#"+i+"  "+equalizer.getCenterFreq(i-1)+"mHz");
          eqItems=Lang.splitFields(eqItemsString,eqP+equalizer.getNumberOfBands());

          // scc[0] is the preset index; scc[i] for i >= 1 is the value of row i, in the same order
          // keyReleased writes them.
          int scc[]=StringUtil.parseInts(fxcache.substring(1),eqItems.length);
          eqPresetIndex=scc[0];
          eqEnabled=fxcache.startsWith("y");
          equalizer.setEnabled(eqEnabled);
          // Row 1 is treble, row 2 is bass and rows from 3 are band i-3; the saved preset index is
          // stored, but only the individual values are applied to the control here.
          for(int i=1;i<eqItems.length;i++) {
            int value=scc[i];
            if(i==1) //不要问我原因...
              equalizer.setTreble(value);
            else
            if(i==2)
              equalizer.setBass(value);
            else
              equalizer.setBandLevel(value,i-3);
          }
        }catch(Exception err) {
        }

        // Set even when either control failed, in which case paint shows text 209 for the null
        // control. State 2 arises only when something outside the two inner try blocks throws.
        EffectsCanvas.loadState=3;
        // Also resets cursor and scrollTop to the first row.
        loadBackground();
        EffectsCanvas.this.repaint();
      }catch(Exception err) {
        EffectsCanvas.loadState=2;
        EffectsCanvas.this.repaint();
      }
    } //if
    else
    if(EffectsCanvas.loadState == 3 && page == 0 && cursor > 0) { //守护线程部分
      // Auto-repeat branch, started by keyPressed on left or right over a slider row. It repeats
      // until keyReleased zeroes repeatDelta and pauses 100 ms per step, so a held key moves
      // treble by 5 about ten times a second.
      do {

        int dw=repeatDelta;
        int val; //取值
        if(cursor == 1)
          val=equalizer.getTreble();
        else
        if(cursor == 2)
          val=equalizer.getBass();
        else
          val=equalizer.getBandLevel(cursor - eqP);

        // Rows past bass are bands: they step 100 in the direction of dw, whatever its size,
        // clamped to the control's band range. Treble and bass step by dw and clamp to 0..100;
        // e.g. treble 98 with dw 5 becomes 103, then 100.
        if(cursor > eqP - 1){ //频段
          val=(dw>0)? (val+=100) : (val-=100);
          if(val > maxBandLevel) val=maxBandLevel;
          else if(val < minBandLevel) val=minBandLevel;
        } else{ //treble和bass
          val+=dw;
          if(val>100) val=100;
          else if(val < 0) val=0;
        }
        if(cursor == 1)
          equalizer.setTreble(val);
        else
        if(cursor == 2)
          equalizer.setBass(val);
        else
          equalizer.setBandLevel(val,cursor - eqP);

        EffectsCanvas.this.repaint(); //就是不停改参数呗。。。浪费cpu
        try{
          Thread.sleep(100);
        }catch(Exception err) {
        }
      }while(repeatDelta!=0);
    } //else if
  }//Thread

  /**
   * Draws the preset selector as a dark bar with a lighter top line and arrow sprites at both
   * ends, then restores the caller's color.
   */
  private final void drawSelectionBar(Graphics g,int y, int h) {
    int c=g.getColor();
    g.setColor(0x101010);
    g.fillRect(1,y,getWidth()-2,h);
    g.setColor(0x303030);
    g.drawLine(1,y,getWidth()-2,y);
    g.drawRegion(switchImage,0,20,10,15,0,1,y,Graphics.LEFT|Graphics.TOP);
    g.drawRegion(switchImage,11,20,10,15,0,getWidth()-2,y,Graphics.RIGHT|Graphics.TOP);
    g.setColor(c);
  }
  /**
   * Tiles the one-pixel divider column from switchImage across the width, one drawRegion per x.
   */
  private final void drawDivider(Graphics g,int y) {
    for(int x=1;x<=getWidth()-2;x++) g.drawRegion(switchImage,22,20,1,15,0,x,y,Graphics.LEFT|Graphics.TOP);
  }
  /**
   * The knob sprite is 15 pixels wide, which is why slider positions scale over getWidth()-15.
   */
  private static final void drawKnob(Graphics g,int x,int y) {
    g.drawRegion(switchImage,25,20,15,15,0,x,y,Graphics.LEFT|Graphics.TOP);
  }
  protected final void paint(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0xFFFFFF);
    g.setFont(Gfx.fonts[0]);
    // States 0, 1 and 2 only draw a message and soft-key labels; state 3 draws the page.
    if(EffectsCanvas.loadState == 0) { //初始
      g.drawString(Lang.getText(206), 0, 0, Graphics.LEFT | Graphics.TOP);
      g.drawString("GO!", 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
      g.drawString(owner.backCommand.getLabel(), getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }
    else
    if(EffectsCanvas.loadState==1) { //载入ing
      g.drawString(Lang.getText(207), 0, 0, Graphics.LEFT | Graphics.TOP);
      g.drawString(owner.backCommand.getLabel(), getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    }
    else
    if(EffectsCanvas.loadState== 2) { //载入失败
      g.drawString(Lang.getText(208), 0, 0, Graphics.LEFT | Graphics.TOP);
      g.drawString(owner.backCommand.getLabel(), getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
    } else { //正常 载入完成
      if(background!=null) g.drawImage(background, getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM); //背景

      //EQ or REV
      g.setColor(0x333333);
      g.fillRect(0, 0, getWidth(), Gfx.fonts[0].getHeight());
      g.setColor(0xFFFFFF);
      g.drawString(tabNames[page]+" "+(page+1)+"/"+tabNames.length, getWidth()/2, 0, Graphics.HCENTER | Graphics.TOP);
      //侧边栏
      if(leftRightImage != null) {
        g.drawImage(leftRightImage, 13, 0, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(leftRightImage, getWidth() - 13, 0, Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawString("＊", 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawString("＃", getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
      }
      //BACK
      g.drawString(owner.backCommand.getLabel(), getWidth(), getHeight(), //后退提示
        Graphics.RIGHT | Graphics.BOTTOM);

      g.setFont(Gfx.fonts[1]);
      //item 界面哟~~~
      Gfx.fillAlpha(g,0, (cursor - scrollTop) * rowHeight + 30, getWidth(), rowHeight, 0xffffff, 80);
      if(page == 0) { //**********均衡器
        if(equalizer == null) {
          g.drawString(Lang.getText(209), 0, 40, Graphics.LEFT | Graphics.TOP);
        } else {
          int top_pos,val_EQ;
          for(int i = scrollTop; i < eqItems.length; i++) {
            top_pos = (i - scrollTop) * rowHeight + 30;
            // Draws rows scrollTop through scrollTop+visibleRows, the same window the scrolling in
            // keyPressed keeps the cursor inside.
            if(i - scrollTop > visibleRows) break;
            g.setFont(Gfx.fonts[0]);
            g.drawString(eqItems[i], 0, top_pos,
              Graphics.LEFT | Graphics.TOP);
            top_pos+=Gfx.fonts[0].getHeight();
            g.setFont(Gfx.fonts[1]);
            if(i == 0) { //onoff预设
              drawSelectionBar(g,top_pos,Gfx.fonts[1].getHeight());
              try{
                // Wrapped because eqPresets can be null when loading stopped after the control was
                // obtained.
                g.drawString(eqPresets[eqPresetIndex], getWidth()/2,
                  top_pos, Graphics.HCENTER | Graphics.TOP);
              }catch(Exception err) {
              }
            } else
            if(i > 0) {
              drawDivider(g,top_pos+1);
              val_EQ=0;
              int x_EQ=0;
              try{
                if(i == 1) {
                  val_EQ=equalizer.getTreble();
                  // Treble and bass map 0..100 onto 0..width-15; e.g. width 240 and value 50 put
                  // the knob at 112.
                  x_EQ=(getWidth()-15)*val_EQ/100;
                } else if(i == 2) {
                  val_EQ=equalizer.getBass();
                  x_EQ=(getWidth()-15)*val_EQ/100;
                } else {
                  val_EQ=equalizer.getBandLevel(i - eqP);
                  // Bands map min..max level onto the same span; e.g. a range of -1200..1200,
                  // level 0 and width 240 also give 112.
                  x_EQ=(getWidth()-15)*(val_EQ-minBandLevel)/(maxBandLevel-minBandLevel); //val to x_EQ
                }
              }catch(Exception err) {
              }
              // Anchored by its bottom edge on top_pos, so the value sits at the right end of the
              // label line.
              g.drawString(val_EQ + "", getWidth(), top_pos, //参数
                Graphics.RIGHT | Graphics.BOTTOM);
              drawKnob(g,x_EQ,top_pos);
            }
          } //for
          g.setFont(Gfx.fonts[0]); //最底下那个 on/off
          // On/off switch sprite, taken from source x 20 when enabled and 0 when disabled, drawn
          // bottom-left with the help text beside it.
          g.drawRegion(switchImage,(eqEnabled)?20:0,0,20,20,0,0,
                       getHeight(),Graphics.LEFT|Graphics.BOTTOM);
          g.drawString(helpText,20,getHeight(), Graphics.LEFT|Graphics.BOTTOM);
        }
      } else if(page == 1) { //混响页哟~
        if(reverb == null) {
          g.drawString(Lang.getText(209), 0, 40, Graphics.LEFT | Graphics.TOP);
        } else {
          int top_pos;
          for(int i = scrollTop; i < reverbItems.length; i++) {
            // Unlike the equalizer page, rows are placed from i itself, and the loop stops once a
            // row would start at or below visibleBottom.
            top_pos = i * rowHeight + 30;
            if(top_pos >= visibleBottom) break;
            g.setFont(Gfx.fonts[0]);
            g.drawString(reverbItems[i], 0, top_pos,
              Graphics.LEFT | Graphics.TOP);
            top_pos+=Gfx.fonts[0].getHeight();
            g.setFont(Gfx.fonts[1]);
            if(i == 0) { //预设
              drawSelectionBar(g,top_pos,Gfx.fonts[1].getHeight());
              g.drawString(reverbPresets[reverbPresetIndex],getWidth()/2,top_pos,Graphics.HCENTER|Graphics.TOP);
            } else
            if(i == 1) { //混响等级
              // Row 1 has no control; it shows the level heading in yellow and resets the color to
              // white for the rows after it.
              g.setFont(Gfx.fonts[0]); //   混响等级
              g.setColor(0xFFFF00);
              g.drawString(Lang.getText(210), 0, top_pos,
                Graphics.LEFT | Graphics.TOP);
              g.setFont(Gfx.fonts[1]);
              g.setColor(0xFFFFFF);
            } else
            if(i ==2) { //混响等级值
              drawDivider(g,top_pos+1);
              try{
                g.drawString(reverb.getReverbLevel() + " db/100",
                  getWidth(), top_pos, Graphics.RIGHT | Graphics.BOTTOM);
                // Level -10000..0 maps onto 0..width-15; e.g. -5000 at width 240 gives 112.
                drawKnob(g,(getWidth()-15)*(10000+reverb.getReverbLevel())/10000,top_pos);
              }catch(Exception err) {
              }
            } else
            if(i ==3) { //混响时间值
              drawDivider(g,top_pos+1);
              try{
                g.drawString(reverb.getReverbTime() + " ms", getWidth(),
                  top_pos, Graphics.RIGHT | Graphics.BOTTOM);
                // Time uses 0..5000 ms, the same bound keyPressed clamps to.
                drawKnob(g,(getWidth()-15)*reverb.getReverbTime()/5000,top_pos);
              }catch(Exception err) { //防止不支持
                // When reverb time is unsupported, the exception message is shown in place of the
                // value.
                g.drawString(err.getMessage(), getWidth(), top_pos,
                  Graphics.RIGHT | Graphics.BOTTOM);
              }
            }
          } //for
          g.setFont(Gfx.fonts[0]);
          g.drawRegion(switchImage,(reverbEnabled)?20:0,0,20,20,0,0,
                       getHeight(),Graphics.LEFT|Graphics.BOTTOM);
          g.drawString(helpText,20,getHeight(), Graphics.LEFT|Graphics.BOTTOM);
        }
      } //else if
    }
  }
  //外接接口
  public final void show() {
    // Remembered so the back key can return to it.
    previous = display.getCurrent();
    display.setCurrent(this);
  }
  //被按键松开时
  protected final void keyReleased(int key) {
    // Zeroing this first stops any running auto-repeat loop in run().
    repeatDelta=0;
    if(EffectsCanvas.loadState != 3) return;
    if(page == 0 && equalizer != null) {
      // Rebuilds slot 1 in the format run() parses; e.g. enabled, preset 2, treble 60, bass 40 and
      // bands 0 and 100 give "y2,60,40,0,100". This save runs on every key release once loading is
      // done.
      String txt="";
      for(int i=0;i<equalizer.getNumberOfBands();i++) txt+=","+equalizer.getBandLevel(i);
      ConfigStore.writeRecord("FXM", 1, (eqEnabled ? "y" : "n") + eqPresetIndex+","+
                    equalizer.getTreble()+","+equalizer.getBass()+txt);
    } else
    if(page == 1 && reverb != null) {
      // Saves the control's current preset name, not reverbPresetIndex.
      ConfigStore.writeRecord("FXM", 2, (reverbEnabled ? "y" : "n") + reverb.getPreset());
    }
  }
  protected final void keyPressed(int key) {
    // These three key codes start loading in state 0 and toggle the current page's effect in state
    // 3; the constructor passes -21 to start loading.
    if(key == -6 | key == 21 | key == -21) {
      if(EffectsCanvas.loadState == 0) {
        Thread t=new Thread(this);
        t.start();
        return;
      }
      if(EffectsCanvas.loadState == 3) {
        if(page == 0 && equalizer != null) { //开关EQ
          eqEnabled=!eqEnabled;
          equalizer.setEnabled(eqEnabled);
          EffectsCanvas.this.repaint();
        }
        else if(page == 1 && reverb != null) { //开关REV
          reverbEnabled=!reverbEnabled;
          reverb.setEnabled(reverbEnabled);
          EffectsCanvas.this.repaint();
        }
      }
    }
    else if(key == -7 | key == 22 | key == -22) { //返回
      // Returns to the displayable saved by show(); once loaded, the handling below still runs for
      // this key.
      display.setCurrent(previous);
    }

    // Page and row navigation only work after loading.
    if(EffectsCanvas.loadState != 3) return;
    if(key == Canvas.KEY_STAR) {
      page--;
      if(page < 0) page=tabNames.length - 1;
      // loadBackground also resets cursor and scrollTop, so the cursor never points past the new
      // page's rows.
      loadBackground();
      EffectsCanvas.this.repaint();
    }
    else if(key == Canvas.KEY_POUND) {
      page++;
      if(page >= tabNames.length) page=0;
      loadBackground();
      EffectsCanvas.this.repaint();
    }
    else
    if(page == 0) {
      try{
        if(getGameAction(key) == Canvas.LEFT) {
          // On the preset row, left and right step eqPresetIndex within bounds and apply it. On
          // slider rows they set repeatDelta and start a thread that runs the auto-repeat branch
          // of run().
          if(cursor==0) { //左
            if(eqPresetIndex>0) --eqPresetIndex;
            applyEqPreset();
          }
          else {
            repeatDelta = -5;
            Thread t=new Thread(this);
            t.start();
          }
        }
        else
        if(getGameAction(key) == Canvas.RIGHT) { //右
          if(cursor==0) {
            if(eqPresetIndex<eqPresets.length-1) ++eqPresetIndex;
            applyEqPreset();
          }
          else {
            repeatDelta = 5;
            Thread t=new Thread(this);
            t.start();
          }
        }
        else
        if(getGameAction(key) == Canvas.UP) { //上
          if(cursor>0) --cursor;
        }
        else
        if(getGameAction(key) == Canvas.DOWN) { //下
          // Stops at eqItems.length-1, the last row.
          if(cursor<=eqItems.length-2) ++cursor;
        }
        // Exceptions raised above, such as eqPresets being null after a partial load, are dropped,
        // so the key simply does nothing.
        EffectsCanvas.this.repaint();
      }catch(Exception err) {
      }
    }
    else
    if(page == 1) {
      try{
        if(getGameAction(key) == Canvas.LEFT) { //左
          if(cursor==0) {
            if(reverbPresetIndex>0) --reverbPresetIndex;
            applyReverbPreset();
          }
          else
            if(cursor==2) {
              // Level moves in steps of 500 and only decreases while above -10000.
              if(reverb.getReverbLevel()>-10000) reverb.setReverbLevel(reverb.getReverbLevel()-500);
            }
            else
              if(cursor==3) {
                // Time moves by 500 ms, clamped at 0 here and at 5000 on the right key; row 1, the
                // heading, ignores left and right.
                int nr=reverb.getReverbTime()-500;
                if(nr<0) nr=0;
                reverb.setReverbTime(nr);
          }
        }
        else
        if(getGameAction(key) == Canvas.RIGHT) { //右
          if(cursor==0) {
            if(reverbPresetIndex<reverbPresets.length-1) ++reverbPresetIndex;
            applyReverbPreset();
          }
          else
            if(cursor==2) {
              // Increases only from -500 or below, so the level never rises above 0.
              if(reverb.getReverbLevel()<=-500) reverb.setReverbLevel(reverb.getReverbLevel()+500);
            }
            else
              if(cursor==3) {
                int nr=reverb.getReverbTime()+500;
                if(nr>5000) nr=5000;
                reverb.setReverbTime(nr);
          }
        }
        else
        if(getGameAction(key) == Canvas.UP) { //上
          if(cursor>0) --cursor;
        }
        else
        if(getGameAction(key) == Canvas.DOWN) { //下
          if(cursor<=reverbItems.length-2) ++cursor;
        }
        EffectsCanvas.this.repaint();
      }catch(Exception err) {
      }
    }
    // Keeps the cursor within scrollTop..scrollTop+visibleRows; e.g. with visibleRows 2 and
    // scrollTop 0, moving the cursor to 3 makes scrollTop 1.
    if(getGameAction(key)==UP|getGameAction(key)==DOWN) {
      if(cursor < scrollTop)
        scrollTop = cursor;
      else
      if(cursor - scrollTop > visibleRows)
        scrollTop += cursor - scrollTop - visibleRows;
      EffectsCanvas.this.repaint();
    }
  }
  //---------------

  private void applyEqPreset() {
    // Applies the preset by name from the list; the repaint happens even without a control.
    if(equalizer != null) {
      equalizer.setPreset(eqPresets[eqPresetIndex]);
    }
    EffectsCanvas.this.repaint();
  }
  private void applyReverbPreset() {
    if(reverb != null) {
      reverb.setPreset(reverbPresets[reverbPresetIndex]);
    }
    EffectsCanvas.this.repaint();
  }
  private void loadBackground() {
    // Page 0 loads /fm/bg0.png and page 1 loads /fm/bg1.png; resetting cursor and scrollTop here
    // keeps both valid across page changes.
    background=Gfx.loadImage(new StringBuffer().append("/fm/bg").append(page).append(".png").toString());
    cursor=scrollTop=0;
  }
}
