/*
 * Entry point of the application: the constructor puts a SplashScreen on the display and, if
 * building it runs out of memory, only asks for garbage collection. quit calls destroyApp and then
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class FileManagerMIDlet extends MIDlet

{

  public FileManagerMIDlet()

  {

    final Display display = Display.getDisplay( this );

    try

    {

      display.setCurrent( new SplashScreen( display,this ) );

    }

    catch( OutOfMemoryError err )

    {

      System.gc();

    }

  }

  public void startApp( )

  { }

  public void pauseApp( )

  {

    notifyPaused();

  }

  protected void destroyApp( boolean unconditional ) throws MIDletStateChangeException

  { }

  public final void quit( )

  {

    try

    {

      destroyApp( true );

    }

    catch( MIDletStateChangeException ignore )

    { }

    notifyDestroyed();

  }

}
