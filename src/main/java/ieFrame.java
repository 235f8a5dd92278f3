/*
 * Runs ieMain as a desktop program by serving as its own AppletStub and AppletContext. The
 * constructor derives the code base from the URL of this class file, attaches itself as the
 * applet's stub, then runs init and start before packing and showing the window. Closing the
 * window ends the process. Apart from showStatus, getImage and getApplets, the context methods
 * return null, an empty iterator or do nothing.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * Stand-in for the applet viewer, and the program's start: a Frame that holds ieMain. Its code
 * base is where the classes and resources were loaded from, and showStatus prints the text.
 */
public class ieFrame extends Frame implements AppletStub, AppletContext
{
    ieMain applet = new ieMain();
    URL codeBase;

    public ieFrame() throws MalformedURLException
    {
        super("Inference Engine");
        String self = ieFrame.class.getResource("ieFrame.class").toString();
        // Cuts the class file name off its own URL, leaving the directory with its trailing slash:
        // ".../classes/ieFrame.class" becomes ".../classes/", so relative names resolve beside the
        // classes.
        codeBase = new URL(self.substring(0, self.length() - "ieFrame.class".length()));
        // Must precede init, because Applet's getCodeBase and getParameter ask the stub.
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(600, 360));
        add("Center", applet);
        applet.init();
        applet.start();
        pack();
        show();
    }

    public static void main(String args[]) throws MalformedURLException
    {
        new ieFrame();
    }

    public boolean handleEvent(Event evt)
    {
        if (evt.id == Event.WINDOW_DESTROY)
            System.exit(0);
        return super.handleEvent(evt);
    }

    // AppletStub
    public boolean isActive() { return true; }
    /**
     * The document base is the same directory as the code base.
     */
    public URL getDocumentBase() { return codeBase; }
    public URL getCodeBase() { return codeBase; }
    /**
     * No parameters exist, so every lookup yields null.
     */
    public String getParameter(String name) { return null; }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public void showStatus(String status) { System.out.println(status); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    /**
     * The context knows only the one applet it holds.
     */
    public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singleton(applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
