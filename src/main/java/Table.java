/*
 * Shows a scrollable grid of editable Cell components over a larger String array. The Cells form a
 * fixed window of visible plus fixed rows and columns, and cellValues holds every data row. The
 * scrollbar value is the offset between them, so visible row i shows data row i plus that value.
 * scrollTable refills the window from cellValues after a scroll or reset, and setText writes
 * through to a Cell only when its row is on screen. Key and mouse handlers track the current cell
 * and copy typed text back into cellValues, while insertEmptyRow and deleteRow shift data rows;
 * paint places every Cell by hand because the layout is null.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Scrollbar;

public class Table extends Panel
{
    int nRows;
    int nCols;
    int nVisibleRows;
    int nVisibleCols;
    int nFixedRows;
    int nFixedCols;
    /**
     * Sized per visible-plus-fixed column or row, not per data row; paint reads them on every
     * call.
     */
    int colWidth[];
    int rowHeight[];
    /**
     * The on-screen window, indexed by visible row and column.
     */
    Cell cells[][];

    /**
     * currentRow is a data row and currentVisibleRow its index in cells; they differ by the
     * scrollbar value.
     */
    int currentRow, currentCol, currentVisibleRow;

    Cell current;
    /**
     * Grid extent in pixels, recorded by paint (height includes the title) and read by
     * minimumSize.
     */
    int width, height;
    Scrollbar sb;

    int scrollBarWidth=20;
    String[][] cellValues;

    boolean scrollbarOn=true;
    boolean hasTitle=false;
    int titleHeight=18;
    String titleString;
    Font font;
    /**
     * Data row last passed to setHiLight, kept so a scroll can reapply the highlight.
     */
    int rHiLight;
    boolean islive;

    public Table(int nRows, int nCols,
                 int nVisibleRows, int nVisibleCols,
                 int nFixedRows, int nFixedCols) {
          this.nRows = nRows;
          this.nCols = nCols;
          this.nVisibleRows = nVisibleRows;
          this.nVisibleCols = nVisibleCols;
          this.nFixedRows = nFixedRows;
          this.nFixedCols = nFixedCols;

          setBackground(Color.white);
          // Defaults are 18-pixel rows and 80-pixel columns, changeable later through setRowHeight
          // and setColWidth.
          rowHeight = new int[nVisibleRows+nFixedRows];
          for(int i=0; i<nVisibleRows+nFixedRows; i++) {
            rowHeight[i] = 18;
          }

          colWidth = new int[nVisibleCols+nFixedCols];
          for(int i=0; i<nVisibleCols+nFixedCols; i++) {
            colWidth[i] = 80;
          }

          setLayout(null);

          cells = new Cell[nVisibleRows+nFixedRows][nVisibleCols+nFixedCols];
          for(int i=0; i<nVisibleRows+nFixedRows; i++) {
             	for (int j=0; j<nVisibleCols+nFixedCols; j++) {
                	cells[i][j] = new Cell(colWidth[j], rowHeight[i]);
			     	// Cells in a fixed row or a fixed column are read-only.
			     	if(j<nFixedCols || i<nFixedRows) {
                    	cells[i][j].setEditable(false);
                    }
                    add(cells[i][j]);
	    		}
            }

    	// scrollbarOn is still true here, so sb always exists; setScrollbarOn(false) later only
    	// changes layout, and sb.getValue() keeps working.
    	// With a visible amount of 1 the value runs up to nRows-nVisibleRows-1, the window whose
    	// last row is the last data row, nRows-1.
    	if(scrollbarOn) {
        	add(sb = new Scrollbar(Scrollbar.VERTICAL, 0, nVisibleRows>100?10:1, 0,
                (nVisibleRows>100?nVisibleRows-10:nRows-nVisibleRows)));
        }
        // The extra row lets insertEmptyRow move the last data row, nRows-1, down to index nRows.
        cellValues=new String[nRows+1][nCols+1];
    }

    public void paint(Graphics g) {

    	int x=0, y;
        y = hasTitle?titleHeight:0;
        for (int i=0; i<nVisibleRows+nFixedRows; i++) {

          	x = 0;
        	for (int j=0; j<nVisibleCols+nFixedCols; j++) {
				cells[i][j].setSize(colWidth[j], rowHeight[i]);
                // Each Cell sits one pixel inside its slot so the grid lines stay visible; with
                // 80-pixel columns, column 1 starts at x=81 and is 79 wide.
                cells[i][j].reshape(x+1,y+1, colWidth[j]-1, rowHeight[i]-1);

              	x = x + colWidth[j];
	  		}
          	y = y + rowHeight[i];
	    }

        width = x;
        height = y;

        g.setFont(font);

   		FontMetrics fm = g.getFontMetrics();

        if(hasTitle) {
       		if(scrollbarOn) {
            	g.drawRect(0,0,(width+scrollBarWidth-1),titleHeight);
	           	// Centred over grid plus scrollbar; the baseline is (titleHeight+ascent)/2, so an
	           	// ascent of 12 gives y=15.
	           	g.drawString(titleString,((width+scrollBarWidth)-fm.stringWidth(titleString))/2,(titleHeight+fm.getMaxAscent())/2);
            }
            else {
            	g.drawRect(0,0,(width-1),titleHeight);
	           	g.drawString(titleString,(width-fm.stringWidth(titleString))/2,(titleHeight+fm.getMaxAscent())/2);
            }
        }

        y=hasTitle?titleHeight:0;
        // Horizontal lines are drawn only at the top and below each fixed row, so data rows get no
        // separators.
        for (int i=0; i<=nFixedRows; i++) {
			g.drawLine(0,y,width,y);
            y = y + rowHeight[i];
        }

        x = 0;
        for(int i=0; i<nCols+nFixedCols; i++) {
            g.drawLine(x,hasTitle?titleHeight:0,x,height);
            x = x + colWidth[i];
        }

		// Closing right and bottom borders.
		g.drawLine(width,hasTitle?titleHeight:0,width,height);
		g.drawLine(0,height,width,height);

        if(scrollbarOn)
           	sb.reshape(width, hasTitle?titleHeight:0, scrollBarWidth, hasTitle?height-titleHeight+1:height+1);

        // Fits the panel to the grid just measured, so width or height changes show up in its
        // size.
        resize(preferredSize());
    }

    public boolean mouseDown(Event e, int x, int y) {

      boolean goin=false;
      int xx, yy;
      yy=hasTitle?titleHeight:0;
      for(int i=0; i<nVisibleRows+nFixedRows; i++) {
        xx=0;
        for(int j=0; j<nVisibleCols+nFixedCols; j++) {
          // Strict comparisons exclude grid-line pixels; a click on a line or outside the grid
          // keeps the previous cell current.
          if(x>xx && x<xx+colWidth[j] && y>yy && y<yy+rowHeight[i]) {
            currentVisibleRow=i;
            currentCol=j;
            goin=true;
            break;
          }
          xx=xx+colWidth[j];
        }
        if(goin==true)
          break;
        else
          yy=yy+rowHeight[i];
      }

      current=cells[currentVisibleRow][currentCol];
      currentRow=currentVisibleRow+sb.getValue();

      // Returning false leaves the event unconsumed, so AWT passes it on to the parent.
      return false;
    }

    public boolean keyDown(Event e, int keycode) {

      	// Recomputed first because the scrollbar may have moved since the cell was chosen.
      	currentRow=currentVisibleRow+sb.getValue();
      	// Enter opens a blank data row just below the current one.
      	if (keycode == Event.ENTER) {
      		lastNonEmptyRow();
        	insertEmptyRow(currentVisibleRow);
        	// The cursor moves down only while a visible row lies below it.
        	if(currentVisibleRow<nVisibleRows+nFixedRows-1)
        		setCurrent(currentVisibleRow+1, currentCol);
      	}
      	else if (keycode == Event.BACK_SPACE || keycode == Event.DELETE)

            	cellValues[currentRow][currentCol] = cells[currentVisibleRow][currentCol].getText();
      	else if (keycode == Event.UP) {

    		    // Up stops at the first non-fixed row, so the cursor never enters the header.
    		    if(currentVisibleRow>nFixedRows)
        	  		setCurrent(currentVisibleRow-1, currentCol);
      	}
      	else if (keycode == Event.DOWN) {

            // Down stops at the last filled row of this column; with text in data rows 1 to 4 and
            // offset 0, the cursor halts on row 4.
            if(currentRow<lastNonEmptyRow(currentCol) && currentVisibleRow<nVisibleRows+nFixedRows-1)
        		setCurrent(currentVisibleRow+1, currentCol);
      	}
      	else if (keycode == Event.TAB) {

      		// Tab moves right only up to column 2 and doesn't wrap.
      		if(currentCol<2)
        		setCurrent(currentVisibleRow, currentCol+1);
      	}
			else {
            // Any other key copies the cell's text into cellValues so it survives scrolling.
            cellValues[currentRow][currentCol] = cells[currentVisibleRow][currentCol].getText();
		}
      	return false;
    }

    public boolean handleEvent(Event e) {

    	// Only scroll events from sb are consumed; other events go to super.handleEvent, which
    	// dispatches them to mouseDown, keyDown and the focus methods.
    	if(e.target.equals(sb)) {
        	if( e.id==Event.SCROLL_LINE_UP || e.id==Event.SCROLL_LINE_DOWN ||
            	e.id==Event.SCROLL_PAGE_UP || e.id==Event.SCROLL_PAGE_DOWN ||
        	    e.id==Event.SCROLL_ABSOLUTE) {

            	scrollTable();

            	// The old highlight may sit on any visible row, so each one is cleared.
            	for(int i=nFixedRows; i<nVisibleRows+nFixedRows; i++)
            		unsetHiLight(i+sb.getValue());

            	// The highlight is reapplied only when that row is in the window, below the fixed
            	// rows.
            	if(rHiLight-sb.getValue()>=nFixedRows)
            		setHiLight(rHiLight);

            	return true;

	        }
        	else {
				return super.handleEvent(e);
        	}
        }
		else {
			return super.handleEvent(e);
		}

  	}

  	public int getScrollBarValue() {
        return(sb.getValue());
  	}

  	public void scrollTable() {

		// Starts at nFixedRows so header rows keep their text; with offset 3, visible row 1 shows
		// data row 4.
		for(int i=nFixedRows; i<nVisibleRows+nFixedRows; i++) {
		  for(int j=0; j<nVisibleCols+nFixedCols; j++)
            cells[i][j].setText(cellValues[i+sb.getValue()][j]);
        }

        currentRow=currentVisibleRow+sb.getValue();
	}

    public boolean lostFocus(Event e, Object o) {
        islive=false;
        return true;
    }

    public boolean gotFocus(Event e, Object o) {
        islive=true;
        return true;
    }

    public boolean isLive() {
        return(islive);
    }

  	public void reset() {

		// Scrolls to the top and reloads the window to match.
		sb.setValue(0);
        scrollTable();
 	}

    public void setCurrent(int row, int col) {

		// The cursor position is read from the old cell before the indices change and handed to
		// the new one; currentRow is left for the callers to recompute.
		int x=cells[currentVisibleRow][currentCol].getCursorX(),
        	y=cells[currentVisibleRow][currentCol].getCursorY();
        currentVisibleRow=row;
        currentCol=col;
        cells[currentVisibleRow][currentCol].setCurrent(x,y);
    }

  	public int getCurrentRow() { return currentRow; }
  	public int getCurrentVisibleRow() { return currentVisibleRow; }
  	public int getCurrentCol() { return currentCol; }

    public void setFont(Font f) {

    	// paint uses the stored font for the title text.
    	font=f;

    	for(int i=0; i<nVisibleRows+nFixedRows; i++)
        	for(int j=0; j<nVisibleCols+nFixedCols; j++)
            	cells[i][j].setFont(f);
       	repaint();
    }

    public void setTitle(String s) {

    	titleString=s;
        hasTitle=true;
        repaint();
    }

    public void setScrollbarOn(boolean s) {

        scrollbarOn=s;
        repaint();
    }

    public void setColWidth(int c, int w) {

        colWidth[c]=w;
        repaint();
    }

    public void setColHeading(int c, String s) {

        // Writes visible row 0 directly rather than cellValues; with at least one fixed row
        // scrollTable never overwrites it.
        cells[0][c].setText(s);
        repaint();
    }

    public void setRowHeight(int r, int h) {

        rowHeight[r]=h;
        repaint();
    }

    public void setText(String s, int r, int c, boolean red) {

      // Colours red only when the row is on screen, using the same range test as the
      // three-argument setText.
      if(red && r-sb.getValue()<=nVisibleRows && r-sb.getValue()>0)
        cells[r-sb.getValue()][c].setTextColor(Color.red);
      setText(s, r, c);
    }

    public void setText(String s, int r, int c) {

      cellValues[r][c]=s;
      // Stored either way, shown only for offset rows 1 to nVisibleRows; with offset 3, r=5
      // updates visible row 2.
      if(r-sb.getValue()<=nVisibleRows && r-sb.getValue()>0) {
        cells[r-sb.getValue()][c].resetText(s);
      }
    }

    public String getText(int r, int c) {
        return(cellValues[r][c]);
    }

    public void setHiLight(int r) {

        // Highlights columns 0 to nCols-1 when on screen; rHiLight is recorded regardless so a
        // later scroll can bring it into view.
        if(r-sb.getValue()>=nFixedRows && r-sb.getValue()<nVisibleRows+nFixedRows)
        	for(int i=0; i<nCols; i++)
            	cells[r-sb.getValue()][i].setHiLight();
        rHiLight=r;
    }

    public void unsetHiLight(int r) {

        if(r-sb.getValue()>=nFixedRows && r-sb.getValue()<nVisibleRows+nFixedRows)
        	for(int i=0; i<nCols; i++)
            	cells[r-sb.getValue()][i].unsetHiLight();
    }

  	public boolean rowIsEmpty(boolean checkFirstCol, int rn) {

    	// rn is a visible row. The row counts as empty when columns 1 and 2, and column 0 if
    	// checkFirstCol, are each null or blank; texts ("a", " ", null) give true without the
    	// check and false with it.
    	int rn1=rn+sb.getValue();
    	if(getText(rn1,1)==null) {
      		if(getText(rn1,2)==null) {
        		if(checkFirstCol) {
          			if(getText(rn1,0)==null)
            			return(true);
          			else if(getText(rn1,0).trim().equals(""))
            			return(true);
          			else
            			return(false);
        		}
        		else
          			return(true);
	      	}
      		else if(getText(rn1,2).trim().equals("")) {
        		if(checkFirstCol) {
          			if(getText(rn1,0)==null)
            			return(true);
          			else if(getText(rn1,0).trim().equals(""))
            			return(true);
          			else
            			return(false);
        		}
        		else
          			return(true);
      		}
      		else
        		return(false);
    	}
    	else if(getText(rn1,1).trim().equals("")) {
      		if(getText(rn1,2)==null) {
        		if(checkFirstCol) {
          			if(getText(rn1,0)==null)
            			return(true);
          			else if(getText(rn1,0).trim().equals(""))
            			return(true);
          			else
            			return(false);
        		}
        		else
          			return(true);
      		}
      		else if(getText(rn1,2).trim().equals("")) {
        		if(checkFirstCol) {
          			if(getText(rn1,0)==null)
            			return(true);
          			else if(getText(rn1,0).trim().equals(""))
            			return(true);
          			else
            			return(false);
        		}
        		else
          			return(true);
      		}
      		else
        		return(false);
    	}
    	else
      		return(false);
 	}

	public void deleteRow(int rr) {

        int l=lastNonEmptyRow();

        for(int j=0; j<nCols+nFixedCols; j++) {

            // rr is a visible row and l a data row, so the shift ends at l's visible row.
            for(int i=rr; i<l-sb.getValue(); i++) {
                // Each data row from rr's onward takes the next one's value; with offset 0, rr=2
                // and l=4, row 2 gets row 3 and row 3 gets row 4.
                cellValues[i+sb.getValue()][j]=cellValues[i+1+sb.getValue()][j];
                if(i<=nVisibleRows)
                    cells[i][j].resetText(cellValues[i+sb.getValue()][j]);
            }

            // The old last filled row is blanked unless rr lies below it.
            if(rr+sb.getValue()<=l) {

                cellValues[l][j]="";
                if(l-sb.getValue()<=nVisibleRows && l-sb.getValue()>0)
                    cells[l-sb.getValue()][j].resetText(cellValues[l][j]);
            }
		}

        repaint();
    }

	public void insertEmptyRow(int rn) {

		int l=lastNonEmptyRow();

		// Fixed columns are not shifted.
		for(int j=nFixedCols; j<nCols+nFixedCols; j++) {

    		// Walks upward from the last filled row so nothing is overwritten before it moves;
    		// with offset 0, rn=2 and l=5, rows 5, 4, 3 move to 6, 5, 4 and row 3 is left blank.
    		for(int i=l; i>rn+sb.getValue(); i--) {

        		cellValues[i+1][j]=cellValues[i][j];
        		cellValues[i][j]="";

        		if(i+1-sb.getValue()<=nVisibleRows) {
            		cells[i+1-sb.getValue()][j].resetText(cellValues[i+1][j]);
            		cells[i-sb.getValue()][j].resetText(cellValues[i][j]);
        		}
			}
		}

    	repaint();
	}

	public int lastNonEmptyRow() {
 		// Only columns 0 to 2 are consulted.
 		return(Math.max(Math.max(lastNonEmptyRow(0), lastNonEmptyRow(1)), lastNonEmptyRow(2)));
	}

	public int lastNonEmptyRow(int colNo) {

		int n=0;
        // Scans up from the bottom and returns the first row with non-blank text, or 0 when
        // nothing below the fixed rows is filled.
        for(int i=nRows-1; i>=nFixedRows; i--)
            if(getText(i,colNo)!=null && getText(i,colNo).trim().equals("")==false) {
          		n=i;
          		break;
        	}
		return(n);
	}

    public Dimension minimumSize() {
        // The extra pixel holds the closing right and bottom lines; the scrollbar width is added
        // only while it is shown.
        if(scrollbarOn)
            return new Dimension(width+scrollBarWidth+1,height+1);
        else
            return new Dimension(width+1,height+1);
    }

    public Dimension preferredSize() {
        return minimumSize();
    }

}
