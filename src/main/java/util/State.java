package util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Saves and loads a Statable. The stream holds the Statable's class name (writeUTF), then what its
 * objIntoState writes; loading creates the object by that name through its public no-arg
 * constructor and calls stateIntoObj.
 */
public class State {

    Applet app;
    String fileName;
    /**
     * The local file that save writes: the code base's file when it is a plain file, then the file
     * last opened or saved as; null while there is none.
     */
    File file;

    public State(Applet app, String fileName) {
        this.app = app;
        this.fileName = fileName;
        try {
            URL url = new URL(app.getCodeBase(), fileName);
            if (url.getProtocol().equals("file"))
                file = new File(url.toURI());
        } catch (Exception e) {
            file = null;
        }
    }

    /**
     * Reads fileName from the applet's code base; null when it is missing or unreadable.
     */
    public Statable load() {
        try {
            return read(new URL(app.getCodeBase(), fileName).openStream());
        } catch (IOException e) {
            System.err.println("State.load: got exception " + e);
            return null;
        }
    }

    /**
     * Reads the file chosen in a dialog, which becomes the current file; null when cancelled or
     * unreadable.
     */
    public Statable loadFromDialog() {
        File f = choose("Open", FileDialog.LOAD);
        if (f == null)
            return null;
        try {
            Statable s = read(new FileInputStream(f));
            if (s != null)
                file = f;
            return s;
        } catch (IOException e) {
            System.err.println("State.loadFromDialog: got exception " + e);
            return null;
        }
    }

    /**
     * Writes to the current file, or asks for one when there is none.
     */
    public void save(Statable s) {
        if (file == null)
            saveAs(s);
        else
            write(file, s);
    }

    /**
     * Writes to the file chosen in a dialog, which becomes the current file.
     */
    public void saveAs(Statable s) {
        File f = choose("Save As", FileDialog.SAVE);
        if (f != null && write(f, s))
            file = f;
    }

    public boolean canSave() {
        return file != null;
    }

    File choose(String title, int mode) {
        Component c = app;
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        FileDialog fd = new FileDialog((Frame) c, title, mode);
        fd.show();
        if (fd.getFile() == null)
            return null;
        return new File(fd.getDirectory(), fd.getFile());
    }

    Statable read(InputStream is) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(is));
        try {
            Statable s = (Statable) Class.forName(in.readUTF()).getDeclaredConstructor().newInstance();
            if (!s.stateIntoObj(in))
                return null;
            s.markClean();
            return s;
        } catch (ReflectiveOperationException | ClassCastException e) {
            System.err.println("State.read: got exception " + e);
            return null;
        } finally {
            in.close();
        }
    }

    boolean write(File f, Statable s) {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)))) {
            out.writeUTF(s.getClass().getName());
            if (!s.objIntoState(out))
                return false;
        } catch (IOException e) {
            System.err.println("State.write: got exception " + e);
            return false;
        }
        s.markClean();
        return true;
    }
}
