/*
 * Draws a string word-wrapped in bold 14-point Helvetica inside a one-pixel border, in an area
 * whose size is fixed at construction; setText stores the string and repaints.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class myTextArea extends Canvas
{

	String text="";
    int wrapLength;
    int width, height;

    public myTextArea(int w, int h) {

    	width=w;
        height=h;
    }

    public void setText(String s) {

    	text=s;
        repaint();
    }

    public String getText() {
        return(text);
    }

    public void paint(Graphics g) {

    	int rp=1, pos1=0, pos2=0;

        g.setFont(new Font("Helvetica",Font.BOLD,14));
        FontMetrics fm=g.getFontMetrics();
        int h=fm.getHeight();

        g.drawRect(0,0,width-1,height-1);

        if(text.equals("")) return;

        String tmp=text;
        // Each pass draws the longest prefix ending at a space that fits within width-5, then
        // drops it and that space.
        while(fm.stringWidth(tmp)>width-5) {

           	pos1=tmp.indexOf(" ",pos1);
           	// With no space left the rest goes on the last line, cut at the border.
           	if(pos1==-1) break;
           	// A first word wider than the area gets a line of its own.
           	pos2=pos1;

            while(fm.stringWidth(tmp.substring(0,pos1))<width-5) {
            	pos2=pos1;
                pos1=tmp.indexOf(" ",pos1+1);
                if(pos1==-1) break;
            }

            // Line n's baseline sits at n times the font height.
            g.drawString(tmp.substring(0,pos2),3,h*rp++);
            tmp=tmp.substring(pos2+1,tmp.length());
            pos1=0;
        }

        // pos1 is 0 after a wrapped line or -1 after the break, so either way the whole remainder
        // is drawn.
        if(pos1<=0) pos1=tmp.length();
        g.drawString(tmp.substring(0,pos1),3,h*rp++);
    }

    public Dimension minimumSize() {
        return new Dimension(width,height);
    }

    public Dimension preferredSize() {
        return minimumSize();
    }

}
