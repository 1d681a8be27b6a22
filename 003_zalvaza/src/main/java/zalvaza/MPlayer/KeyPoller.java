package zalvaza.MPlayer;

public final class KeyPoller implements java.lang.Runnable{

	private PlayerCanvas engine;
	// the poller of the latest press; one left from an earlier press ends when it wakes
	private volatile Thread current;
	
	public KeyPoller(PlayerCanvas playerCanvas){
		this.engine=playerCanvas;
	}

	/**
	 * The body runs at least once. It repeats the action for the held key every 200 ms until
	 * lastKey is 0 or a later press has started its own poller. The UP and DOWN actions are
	 * checked only after the number keys.
	 */
	public final void run(){
		//按键按住期间，每200毫秒重复执行对应的播放器操作
		Thread me=Thread.currentThread();
		current=me;
		do{
			if(engine.lastKey!=0){
				if(engine.lastKey== javax.microedition.lcdui.Canvas.KEY_NUM9){
				engine.performAction(9);
				}else 
				if(engine.lastKey== javax.microedition.lcdui.Canvas.KEY_POUND){
				engine.performAction(10);
				}else
				if(engine.lastKey== javax.microedition.lcdui.Canvas.KEY_NUM0){
				engine.performAction(11);
				}else
				if(engine.lastKey== javax.microedition.lcdui.Canvas.KEY_NUM2){
				engine.performAction(12);
				}else
				if(engine.lastKey== javax.microedition.lcdui.Canvas.KEY_NUM8){
				engine.performAction(13);
				}else
				if(engine.lastKey== javax.microedition.lcdui.Canvas.KEY_NUM7|
					engine.lastAction== javax.microedition.lcdui.Canvas.UP){
				engine.performAction(7);				
				}else
				if(engine.lastKey== javax.microedition.lcdui.Canvas.KEY_STAR|
					engine.lastAction== javax.microedition.lcdui.Canvas.DOWN){
				engine.performAction(8);
				}
			}
			// An interrupted sleep is ignored and does not add to holdTicks.
			try{
				Thread.sleep(200);
				if(current==me)engine.holdTicks+=200;
			}catch(java.lang.InterruptedException e){
			}
		}while(engine.lastKey!=0 && current==me);
	}
}
