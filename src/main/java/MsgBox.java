import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;

/**
 * Frame for error messages.
 */
public class MsgBox extends Frame {

	String 		st;
	Component	comp;

	/**
	 * Creates new error frame.
	 *
	 * @param s 	error message
	 * @param c 	component to receive focus after closing
	 */
	public MsgBox(String s, Component c) {
		comp = c;
		st = s;
		setTitle("Error");
		setBackground(Color.white);
		setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
		add(new Label(s,Label.CENTER));
        	add(new Button("OK"));
		pack();
		show();
	}

        /**
         * Creates new error frame.
         *
         * @param s     error message
         */
        public MsgBox(String s) {
                st = s;
                setTitle("Error");
                setBackground(Color.white);
                setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
                add(new Label(s,Label.CENTER));
                add(new Button("OK"));
                pack();
                show();
        }

	// Closes the window when it is destroyed or the OK button
	// of the pop-up window is clicked.
	public boolean handleEvent(Event event) {
		if (event.id == Event.WINDOW_DESTROY) {
			dispose();
		}
		if (event.id == Event.ACTION_EVENT &&
		    event.target instanceof java.awt.Button) {
			dispose();
			if (comp != null) {
				comp.requestFocus();
			}
		}
		return true;
	}

	/*
	 * Pack and resize.  
	 */
	public void pack() {
		// Overrides the packed size with the preferred size.
		super.pack();
		resize(preferredSize());
	}

	/* 
	 * Center window and lay out its contents.
	 */
	public void layout() {
		Dimension d = getToolkit().getScreenSize();
		Dimension t = size();
		Dimension m = new Dimension((d.width - t.width) / 2, (d.height - t.height) / 2);
		move(m.width, m.height);
		super.layout();
	}

	/*
	 * Min size.
	 */
	public Dimension minimumSize() {
		int w;

		// Width is 1.3 times the message width and height is fixed at 120, so a 200-pixel message
		// gives a 260 by 120 frame.
		w = (int) ((getFontMetrics(getFont()).stringWidth(st)) * 1.3);
		return new Dimension(w, 120);
	}

	/*
	 * Preferred size.
	 */
	public Dimension preferredSize() {
		return minimumSize();
	}

}
