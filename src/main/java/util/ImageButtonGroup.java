package util;

import java.util.Vector;

/**
 * Holds ImageButtons of which at most one is on: a button that goes on turns the others off.
 */
public class ImageButtonGroup {

    Vector buttons = new Vector();

    void add(ImageButton b) {
        buttons.addElement(b);
    }

    void turnOthersOff(ImageButton on) {
        for (int i = 0; i < buttons.size(); i++) {
            ImageButton b = (ImageButton) buttons.elementAt(i);
            if (b != on)
                b.setState(false);
        }
    }
}
