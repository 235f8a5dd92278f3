package util;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A button drawn from images: the up image, the down image while pressed or while its state is on,
 * and the disabled image while disabled. A click posts an ACTION_EVENT whose target is the button;
 * a disabled button posts nothing.
 */
public class ImageButton extends Canvas {

    String label;
    Image down, up, disabled;
    ImageButtonGroup group;
    boolean state, pressed;

    public ImageButton(String label, Image down, Image up, Image disabled) {
        this(label, down, up, disabled, null);
    }

    public ImageButton(String label, Image down, Image up, Image disabled, ImageButtonGroup group) {
        this.label = label;
        this.down = down;
        this.up = up;
        this.disabled = disabled;
        this.group = group;
        if (group != null)
            group.add(this);
    }

    /**
     * Turns the button on or off; in a group, a button that goes on turns the others off.
     */
    public void setState(boolean on) {
        if (on && group != null)
            group.turnOthersOff(this);
        state = on;
        repaint();
    }

    public void paint(Graphics g) {
        g.drawImage(!isEnabled() ? disabled : (pressed || state) ? down : up, 0, 0, this);
    }

    public boolean mouseDown(Event evt, int x, int y) {
        pressed = isEnabled();
        repaint();
        return true;
    }

    public boolean mouseUp(Event evt, int x, int y) {
        if (pressed) {
            pressed = false;
            if (inside(x, y)) {
                if (group != null)
                    setState(true);
                postEvent(new Event(this, Event.ACTION_EVENT, label));
            }
            repaint();
        }
        return true;
    }
}
