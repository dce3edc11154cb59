/*
 * Shows one small editable two-sided ledger table in its own frame and formats amounts with
 * thousands separators as they are entered. The constructor builds the frame, which the caller
 * positions by the index h, and then a six-column model with two blank rows. It stores that model
 * in the static slot chosen by h and attaches a listener to it. On each cell update the listener
 * passes the new value to Comma. Comma hands qualifying amount cells to DataRenderer, which writes
 * the grouped string back into the same slot's model. The h given to the constructor is passed
 * along each step so both switches pick the same slot.
 */
package ATB;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.im.InputSubset;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableTree extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Two blank starting rows, copied into the model by the constructor loop. Each row has four
	 * entries, and DefaultTableModel pads rows out to the six columns.
	 */
	private String[][] tabledata = {{"", "", "", ""},
            {"", "", "", ""}}; //データ
    /**
     * Template for rows appended by the add button. Like tabledata, it is four entries wide and
     * gets padded to six columns by the model.
     */
    private String tabledata2[] = {"", "", "", ""};
    /**
     * Columns 0 to 2 form the left side (date, account, amount) and columns 3 to 5 repeat them for
     * the right side. Comma and the renderer setup depend on this layout putting amounts at
     * indexes 2 and 5.
     */
    private String[] columnNames={ //カラム名を設定
          "日付","貸方","金額","日付1", "借方","金額1"};

    public JTable table;
    /**
     * Formatter for the default locale. In the code shown it is used only by getValueAt.
     */
    NumberFormat formatter = NumberFormat.getInstance();
    /**
     * One slot per frame index 1 to 20, plus model for any other index. The fields are static, so
     * every TableTree instance shares them. A later frame built with the same h replaces the
     * earlier frame's model in that slot, and DataRenderer then writes to the newer one.
     */
    static TableModel model, model1, model2, model3, model4, model5, model6, model7, model8, model9, model10, model11, model12, model13, model14, model15, model16, model17, model18, model19, model20;
    /**
     * Holds the value of the most recently updated cell. Every listener event on this instance
     * overwrites it.
     */
    Object lastValue;

    /**
     * s becomes the window title and h picks both the frame's screen position and its static model
     * slot.
     */
    TableTree(String s, int h) {
//    	フレームの大きさと表示位置
        setTitle(s);
        // th is the horizontal offset of the column of frames and mh is the first index in that
        // column, so h minus mh is the row within the column.
        int th = 0;
        int mh = 0;
        // Frames are tiled in columns of seven 130-pixel rows: indexes up to 6 in the first
        // column, 7 to 13 at x offset 360, and 14 to 20 at 720. For example, h = 9 gives th 360
        // and mh 7, so the bounds are x 370, y 20 + 2 × 130 = 300. Indexes outside 7 to 20 keep
        // both offsets at 0, so y grows as 20 + h × 130.
        if (h > 6 && h < 14) {
        	th = 360;
        	mh = 7;
        } else if (h > 13 && h < 21) {
        	th = 360 * 2;
        	mh = 14;
        }
        setBounds(10 + th, 20 + (h - mh ) * 130, 360, 130);
    // テーブルモデルの作成
        DefaultTableModel tableModel = new DefaultTableModel(columnNames,0);
        table = new JTable(tableModel);
        // Bound 2 matches the number of rows in tabledata.
        for(int i=0;i<2;i++){
             tableModel.addRow(tabledata[i]);
        }
//        セルの幅を指定
       TableColumnModel columnModel = table.getColumnModel();
       // テーブルからカラムモデルを取得
       TableColumn column = null;
       // Pass 0 sizes columns 0, 1 and 2, and pass 1 sizes columns 3, 4 and 5. Each side gets the
       // same widths: 80 for the date and 200 each for the account and the amount.
       for (int i = 0; i < 2; i++) {
         column = columnModel.getColumn(0 + i * 3);
         column.setPreferredWidth(80);
         column = columnModel.getColumn(1 + i * 3);
         column.setPreferredWidth(200);
         column = columnModel.getColumn(2 + i * 3);
         column.setPreferredWidth(200);
       }
       JScrollPane sp = new JScrollPane(table);
       sp.setPreferredSize(new Dimension(250, 90));//ここを変更すればスクロールバーの横を変更可能
//    数値の右詰め設定
       JPanel p = new JPanel();
       // One renderer instance is shared by both amount columns, so any later change to it affects
       // both.
       DefaultTableCellRenderer renderer =
       new DefaultTableCellRenderer();  //デフォルトテーブルセルレンダラの生成
       TableColumnModel cm = table.getColumnModel();  //テーブルカラムモデルの取得
//          数字の場合は右寄せ
         column = cm.getColumn(2);
       renderer.setHorizontalAlignment(SwingConstants.RIGHT);  // 数値を、右寄せ
       column.setCellRenderer(renderer);
         column = cm.getColumn(5);
       renderer.setHorizontalAlignment(SwingConstants.RIGHT);  // 数値を、右寄せ
       column.setCellRenderer(renderer);
       p.add(sp);
       getContentPane().add(p,BorderLayout.CENTER);

       // tableModel is captured by the anonymous action, so each click appends to this frame's own
       // model.
       final JButton addButton = new JButton(new AbstractAction("add"){
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e){
               // The appended row starts with blank text in the first four cells and null in the
               // padded last two. It fires an INSERT event, which the listeners below skip.
               tableModel.addRow(tabledata2);
               return;
           }
       });
       // JFrame.add goes to the content pane, so the button sits below the table area.
       add(addButton,BorderLayout.SOUTH);
       // A component can have only one parent, so wrapping the table in this new scroll pane moves
       // it out of sp. Added with no constraint, the scroll pane takes the BorderLayout center
       // slot.
       add(new JScrollPane(table));
       setPreferredSize(new Dimension(320,200));
       setVisible(true);

//    リスナーよりデータ入力確定を受信、フォーカスが外れたとき、
//    	Enterキーを押下したときにデータ確定とする。
        switch (h) {
        	// Every case does the same work against its own static slot: it stores the model so
        	// DataRenderer can find it by h, then listens for edits. Keeping the case numbers in
        	// line with DataRenderer's switch is what makes the write-back reach the right table.
        	case 1:
        	    model1 = table.getModel();
        	    model1.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                // Only UPDATE events are handled, so rows appended by the add button
        	                // (INSERT) never reach Comma.
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model1.getValueAt(r,c);
        	                    // Comma can call setValueAt on this same model, which fires
        	                    // another UPDATE back into this listener. The rewritten value
        	                    // contains a comma, so Comma stops there instead of looping.
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 2:
        	    model2 = table.getModel();
        	    model2.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model2.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 3:
        	    model3 = table.getModel();
        	    model3.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model3.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 4:
        	    model4 = table.getModel();
        	    model4.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model4.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 5:
        	    model5 = table.getModel();
        	    model5.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model5.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 6:
        	    model6 = table.getModel();
        	    model6.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model6.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 7:
        	    model7 = table.getModel();
        	    model7.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model7.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 8:
        	    model8 = table.getModel();
        	    model8.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model8.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 9:
        	    model9 = table.getModel();
        	    model9.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model9.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 10:
        	    model10 = table.getModel();
        	    model10.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model10.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 11:
        	    model11 = table.getModel();
        	    model11.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model11.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 12:
        	    model12 = table.getModel();
        	    model12.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model12.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 13:
        	    model13 = table.getModel();
        	    model13.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model13.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 14:
        	    model14 = table.getModel();
        	    model14.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model14.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 15:
        	    model15 = table.getModel();
        	    model15.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model15.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 16:
        	    model16 = table.getModel();
        	    model16.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model16.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 17:
        	    model17 = table.getModel();
        	    model17.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model17.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 18:
        	    model18 = table.getModel();
        	    model18.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model18.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 19:
        	    model19 = table.getModel();
        	    model19.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model19.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	case 20:
        	    model20 = table.getModel();
        	    model20.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model20.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        	// Any h other than 1 to 20, such as 0 or 25, shares the single model slot.
        	default:
        	    model = table.getModel();
        	    model.addTableModelListener (
        	        new TableModelListener() {
        	            public void tableChanged (TableModelEvent tme) {
        	                if (tme.getType() == TableModelEvent.UPDATE) {
        	                    int r = tme.getFirstRow();
        	                    int c = tme.getColumn();
        	                    lastValue = model.getValueAt(r,c);
        	                    Comma(lastValue, r, c, h);
        	               }
        	            }
        	        }
        	    );
        		break;
        }
      setVisible(true);
    }

    /**
     * 金額欄(列2と5)が4桁以上の数値だった場合にカンマ区切りとする
     */
    private void Comma(Object value, int r, int c, int h) {
    	// The value is turned into a string before testing, so an edited cell must not be null at
    	// this point.
    	String fs = value.toString();   // 文字列を取得
    	// A value that already contains a comma is skipped. This check stops the write-back from
    	// re-formatting its own result.
    	if (fs.indexOf(",") == -1) {
    		// The anchors make find succeed only when the whole string is digits. Signs, spaces
    		// and decimal points disqualify a value.
    		Pattern pattern = Pattern.compile("^[0-9]*$");
    		Matcher matcher = pattern.matcher(fs);
    		// The empty string matches the pattern but fails the length test, and values of 1 to 3
    		// digits need no separator. For example, "1234" qualifies and "999" does not. Dates
    		// and accounts in the other columns are left as typed.
    		if (matcher.find() && fs.length() > 3 && (c == 2 || c == 5)) {
        	    // The object is created only for what its constructor does and is not kept. The
        	    // reformatted text is stored in the model instead.
        	    new DataRenderer(fs, r, c, h);
    		}
    	}
    }

    /**
     * Used here as a carrier for the formatting step rather than installed as a column renderer.
     * All of its work happens in the constructor.
     */
    class DataRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		/**
		 * Grouping follows the default locale.
		 */
		NumberFormat nfNum = NumberFormat.getNumberInstance();
        public DataRenderer(String fs, int row, int col, int h) {
        	// Repeats the caller's no-comma check, so a constructor given an already grouped
        	// string changes nothing.
        	if (fs.indexOf(",") == -1) {
            // BigInteger accepts digit strings of any length, so amounts longer than a long can
            // hold still parse. Comma's digit check keeps this from throwing.
            BigInteger fi = new BigInteger(fs);
            // For example, "1234567" becomes "1,234,567" in a locale that groups thousands with
            // commas.
            fs = nfNum.format(fi);  // 数値をカンマ区切り
            // Chooses the same static slot the constructor filled for this h, so the grouped text
            // lands in the table that produced the edit.
            switch (h) {
        	case 1:
        		model1.setValueAt(fs,row,col);
        		break;
        	case 2:
        		model2.setValueAt(fs,row,col);
        		break;
        	case 3:
        		model3.setValueAt(fs,row,col);
        		break;
        	case 4:
        		model4.setValueAt(fs,row,col);
        		break;
        	case 5:
        		model5.setValueAt(fs,row,col);
        		break;
        	case 6:
        		model6.setValueAt(fs,row,col);
        		break;
        	case 7:
        		model7.setValueAt(fs,row,col);
        		break;
        	case 8:
        		model8.setValueAt(fs,row,col);
        		break;
        	case 9:
        		model9.setValueAt(fs,row,col);
        		break;
        	case 10:
        		model10.setValueAt(fs,row,col);
        		break;
        	case 11:
        		model11.setValueAt(fs,row,col);
        		break;
        	case 12:
        		model12.setValueAt(fs,row,col);
        		break;
        	case 13:
        		model13.setValueAt(fs,row,col);
        		break;
        	case 14:
        		model14.setValueAt(fs,row,col);
        		break;
        	case 15:
        		model15.setValueAt(fs,row,col);
        		break;
        	case 16:
        		model16.setValueAt(fs,row,col);
        		break;
        	case 17:
        		model17.setValueAt(fs,row,col);
        		break;
        	case 18:
        		model18.setValueAt(fs,row,col);
        		break;
        	case 19:
        		model19.setValueAt(fs,row,col);
        		break;
        	case 20:
        		model20.setValueAt(fs,row,col);
        		break;
        	default:
        	    model.setValueAt(fs,row,col);
        		break;
            }
        	}
        }
    }

    /**
     * Reads from the tabledata array, not from the live table model, so rows added or edited in
     * the table are not seen here. Only a digit string is formatted.
     */
    public Object getValueAt(int row, int col) {
        // Looks up by index into the two-row, four-column array, so row must be 0 or 1 and col 0
        // to 3.
        String value = tabledata[row][col];
        if (value.matches("^[0-9]+$")) {
            // For example, "50000" becomes "50,000" under comma grouping. Text with any non-digit
            // is returned unchanged.
            value = formatter.format(new BigInteger(value));
        }
        return value;
    }

    public void focusGained(FocusEvent e) {
        // The event source is cast to JComponent, so this suits only Swing components.
        JComponent component = (JComponent) e.getSource();
        boolean flag=false;
        if(flag) {
            component.getInputContext().setCharacterSubsets(
                new Character.Subset[]{InputSubset.KANJI}
            );
        } else {
            // With flag left false, this branch runs. Passing null lifts any limit on which
            // characters the input method may enter.
            component.getInputContext().setCharacterSubsets(null);
        }
    }
}
