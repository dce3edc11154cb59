/*
 * Runs an SWT desktop drill for trial-balance exercises: a problem text pane, a read-only table of
 * last month's balances and an editable answer table, all filled from a tab-separated file. The
 * Open menu, once past a check on a local file or on TrialPass, hands the chosen path to CSVLoader
 * on a new thread. That loader clears the tables, parses the file into problem text, table rows
 * and expected answer lines, and queues each widget update back onto the UI thread. The Answer
 * menu compares each answer row with kaito2Array and colors mismatches. Double-clicking a balance
 * row records its account name in titleArr and constructs a TableTree, using a counter kept in the
 * status bar text.
 */
package ATB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class TryalBrance {
	/**
	 * Filters for the open dialog: the first shows only .tab files, the second shows everything.
	 */
	private final String[] EXTENSIONS = new String[] {"*.tab", "*"};

	/**
	 * Full path returned by the open dialog; CSVLoader reads it on its own thread, so it must be
	 * set before the loader starts.
	 */
	private String fileName;


	/**
	 * Problem text, built by loadFile from every line before the $1 marker and shown by loadEnd.
	 */
	private String Mondai;

	/**
	 * Caption for the left table, taken from the second tab field of the $1 line.
	 */
	private String tLabel_1;

	/**
	 * Caption for the answer table, taken from the second tab field of the $2 line; loadEnd
	 * appends an answer-sheet suffix.
	 */
	private String tLabel_2;

	private Shell shell;

	private Display display;

	private Text textBox;

	private Table table;

	private Table tableAns;

	private Label statusBar;
	private Label Label_1;

	private Label Label_2;

	private MenuItem mItemOpen;

	/**
	 * Expected answer lines from after the $3 marker; entry 0 is the line right after the marker,
	 * so answer row r is checked against entry r+1.
	 */
	private String[] kaito2Array;

	/**
	 * Scratch value shared by all cell editors; it holds only the last edited cell's text with
	 * commas removed.
	 */
	private String ansText;

	/**
	 * Ends up pointing at the last column created in createTableAns.
	 */
	private TableColumn colAns;

	/**
	 * Mismatch count from the latest answer check; reset to zero at the start of each check.
	 */
	private int mistakes;
	/**
	 * Account names whose TableTree has been constructed; open seeds it with the account-column
	 * heading, so it is never empty at the first double-click.
	 */
	ArrayList<String> titleArr;
	private String title ="ソロモン試算表攻略戦 Ultimate";
	/**
	 * Bare file names from the dialog, without the folder; loadEnd puts the first one in the
	 * window title.
	 */
	private String[] fileName_path_none;

	/**
	 * Launch the application
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Standard SWT loop: dispatch events until the shell is disposed, sleeping when the queue
		// is empty.
		final Display display = new Display();
		TryalBrance viewer = new TryalBrance();
		Shell shell = viewer.open(display);
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	/**
	 * Open the window
	 * @param display
	 * @return the opened shell
	 */
	public Shell open(Display display) {
		titleArr = new ArrayList<>();
		this.display = display;
		shell = new Shell(display);
		shell.setText(title);
		shell.setSize(800, 600);
		// Two-column grid: the text box spans both, then the two labels, the two tables and the
		// status bar fill the cells in creation order.
		shell.setLayout(new GridLayout(2, false));
		titleArr.add("勘定科目");

		// Used only by the answer check: magenta marks a wrong row and white resets a correct one.
		final Color magenta = display.getSystemColor(SWT.COLOR_MAGENTA); // テーブル単列における背景色設定
		final Color white = display.getSystemColor(SWT.COLOR_WHITE);// テーブル単列における背景色設定白に戻す
		/* テキストボックス表示部分 */
		textBox = new Text(shell, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		textBox.setFont(SWTResourceManager.getFont("メイリオ", 10, 0));
		textBox.setBackground(new Color(display, 64, 64, 64));
		textBox.setForeground(new Color(display, 236, 228, 126));
		textBox.setText("[使い方]\r\n" +
				"ここに問題文が表示されます。ファイル→開くで、入力されたファイル名を変えずに「開く」を押してください。初回機能時のみVectorから届いたシリアルキーでアクティベーションを行ってください。\r\n"
				+ "Tフォームが準備されています。前月の試算表の勘定科目をダブルクリックしてください。ADDボタンで行が増やせます。\r\n"
				+ "解答欄に記入するにはF1またはF2を押してください。クリックしてもOKです。\r\n"
				+ "メニューの解答から答え合わせができます。\r\n" + "すべてのウィンドウを閉じるにはファイル→閉じるをクリックしてください。\r\n"
				+ "セル内のカーソル移動はTab,Enter、↑→↓←のキーが使えます。\r\n");
		// The text box spans both grid columns, so it sits above the two tables.
		GridData textGrid = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
		textGrid.widthHint = 750;
		textGrid.heightHint = 160;

		textBox.setEditable(false);
		textBox.setLayoutData(textGrid);

		/* 前月テーブル説明行表示 */
		Label_1 = new Label(shell, SWT.CENTER);
		final GridData gridData_1 = new GridData();
		gridData_1.horizontalAlignment = SWT.FILL;
		Label_1.setLayoutData(gridData_1);
		Label_1.setText("前月の残高試算表");

		/* テーブル解答用紙表示行 */
		Label_2 = new Label(shell, SWT.CENTER);
		final GridData gridData_2 = new GridData();
		gridData_2.horizontalAlignment = SWT.FILL;
		Label_2.setLayoutData(gridData_2);
		Label_2.setText("残高試算表");

		/************ tabファイル Table表示 **********/
		createTable(shell);

		/* 解答テーブル部分作成 */
		createTableAns(shell);

		/* ステータスーバー */
		statusBar = new Label(shell, SWT.LEFT);
		final GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		statusBar.setLayoutData(gridData);
		statusBar.setText("メニューからtabファイルを指定してください");

		Menu menubar = new Menu(shell, SWT.BAR); /* メインメニー */
		shell.setMenuBar(menubar); /* メインメニュー */
		MenuItem mItemFile = new MenuItem(menubar, SWT.CASCADE);
		mItemFile.setText("ファイル(&F)"); /* ファイル */
		Menu menuFile = new Menu(mItemFile);
		mItemFile.setMenu(menuFile); /* ファイルメニュー */
		mItemOpen = new MenuItem(menuFile, SWT.PUSH);
		mItemOpen.setText("開く(&O)"); /* サブメニュー 開く */
		new MenuItem(menuFile, SWT.SEPARATOR); /* 区切り線 */
		MenuItem mItemExit = new MenuItem(menuFile, SWT.PUSH);
		mItemExit.setText("終了(&X)"); /* サブメニュー 終了 */

		MenuItem mItemAnswer = new MenuItem(menubar, SWT.CASCADE);
		mItemAnswer.setText("解答(&e)");

		MenuItem mItemFont = new MenuItem(menubar, SWT.CASCADE);
		mItemFont.setText("フォント(&T)"); /* フォント */
		Menu menuFont = new Menu(mItemFont);
		mItemFont.setMenu(menuFont); /* フォントメニュー */
		MenuItem mItemL = new MenuItem(menuFont, SWT.PUSH);
		mItemL.setText("大きく(&L)"); /* サブメニュ 大きく */
		MenuItem mItemM = new MenuItem(menuFont, SWT.PUSH);
		mItemM.setText("戻すく(&M)"); /* サブメニュ 標準 */
		MenuItem mItemS = new MenuItem(menuFont, SWT.PUSH);
		mItemS.setText("小さく(&S)"); /* サブメニュ 小さく */

		MenuItem mItemHelp = new MenuItem(menubar, SWT.CASCADE);
		mItemHelp.setText("ヘルプ(&H)");

		/*******************************************************
		 * 
		 * 開くのイベント 読み込みは別スレッドで行う
		 * ****************************************************/
		mItemOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean swtEQ = true;	
				// When the local key file does not hold the expected line, the TrialPass object's
				// swteq flag decides whether the dialog may open.
				if(!Serial()){
			TrialPass tps = new TrialPass();
			tps.resize(380, 155);
			swtEQ = tps.swteq;
				}
			if(swtEQ){
				String path = new File(".").getAbsoluteFile().getParent();
				FileDialog openDialog = new FileDialog(shell, SWT.OPEN);
				openDialog.setFilterExtensions(EXTENSIONS);
				openDialog.setFilterPath(path);
				fileName = openDialog.open();
				// getFileNames gives names without the folder; only fileName, the full path, is
				// read by the loader.
				fileName_path_none= openDialog.getFileNames();
				if (fileName != null) {
					// Loading runs on a new thread; CSVLoader routes all widget work back through
					// Display.asyncExec.
					new Thread(new CSVLoader()).start();
				}
			}}
			// Reads the file swtstr from the working directory and returns true if any line equals
			// the fixed value; a missing file or a read error gives false.
			private boolean Serial() {
				boolean s = false;
				
				String inputFileName = "swtstr";
				File inputFile = new File(inputFileName);
				// ストリームとリーダーの定義
				FileInputStream fis;
				if (!inputFile.exists()) return s;
				try {
					fis = new FileInputStream(inputFile);
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);

					String seri;
					while ((seri = br.readLine()) != null) {
						if(seri.equals("1907")) s = true;
					}
					// クローズ処理
					br.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return s;
			}

	});
		mItemExit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		/******************************************
		 * テキストボックスのフォントの大きさの変更
		 * ************************************/
		/* Largeの場合 */
		mItemL.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				textBox.setFont(SWTResourceManager.getFont("メイリオ", 11, 0));
			}
		});
		/* Midiumの場合 */
		mItemM.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				textBox.setFont(SWTResourceManager.getFont("メイリオ", 10, 0));
			}
		});
		/* Smallの場合 */
		mItemS.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				textBox.setFont(SWTResourceManager.getFont("メイリオ", 9, 0));
			}
		});

		/******************************************************************
		 * 解答メニュー 解答用紙を正解と照合し、間違いの数に応じたメッセージを表示する
		 *********************************************************/
		mItemAnswer.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String ws = "";
				final TableItem items[] = tableAns.getItems();
				MessageBox mesBox = new MessageBox(shell);
				// Each check starts from zero, so the count reflects only the current sheet.
				mistakes=0;
				for (int r = 0; r < tableAns.getItemCount(); r++) {
					ws = "";
					// Column 0 is skipped; columns 1 to 3 are trimmed and joined with tabs, e.g.
					// "1,000", "Cash", "" gives "1,000\tCash\t", which must match the answer line
					// exactly.
					for (int c = 1; c < tableAns.getColumnCount(); c++) {
						switch (c) {
						case 1:
							ws += items[r].getText(c).trim() + "\t";
							continue;
						case 2:
							ws += items[r].getText(c).trim() + "\t";
							continue;
						case 3:
							ws += items[r].getText(c).trim();
							continue;
						}
					}
					// Needs at least one more answer line than answer rows, because of the +1
					// offset for the line after the $3 marker.
					if (kaito2Array[r + 1].equals(ws)) {
						items[r].setBackground(white);
					} else {
						items[r].setBackground(magenta);
						mistakes++;
					}
		}
				// Three messages: no mistakes, one to four, or five and more.
				if (mistakes == 0) {
					mesBox.setMessage("あ、圧倒的じゃないか・・");
				} else if (mistakes < 5) {
					mesBox.setMessage("これ以上の間違いは出させねえ。悲しいけど、これ試験問題なのよね");
				} else {
					mesBox.setMessage("俺としたことがまったくドジなことよ");
				}
				mesBox.open();
		}
	
});

		// 以下ヘルプフアイルファイル
		mItemHelp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try{
				// Resolved against the working directory, like swtstr and the open dialog's start
				// folder.
				File file = new File("jar_help.html");
				String cmd = file.getAbsolutePath();
				// This opens the help page through the Windows shell. Each argument stays whole, so a
				// path with spaces works, and the empty one is start's window title.
				Runtime.getRuntime().exec(new String[] {"cmd", "/c", "start", "", cmd});
				 }catch(IOException e1)
			       {
			       e1.printStackTrace();
			       }
			}

		});

		
		// Tab traversal in the shell reaches only the answer table.
		shell.setTabList(new Control[] {tableAns });

		shell.open();

		return shell;
	}
	
	/**
	 * Builds the left table with four columns: an unlabeled column 0, because the first
	 * TableColumn is made before the loop, then debit, account and credit at 120 pixels each.
	 */
	private void createTable(Composite comp) {
		table = new Table(comp, SWT.BORDER | SWT.FULL_SELECTION);
		table.setBackground(new Color(display, 39, 40, 34));
		table.setForeground(new Color(display, 167, 236, 33));
		TableColumn col = new TableColumn(table, SWT.RIGHT);
		String[] cols = { "借  方  ", "勘定科目", "貸  方  " };
		for (int i = 0; i < cols.length; i++) {

			if (cols[i].equals("勘定科目")) {
				col = new TableColumn(table, SWT.CENTER);
			} else {
				col = new TableColumn(table, SWT.RIGHT);
			}

			col.setText(cols[i]);
			col.setWidth(120);
		}
		GridData tableGrid = new GridData(SWT.CENTER, SWT.TOP,
				false, false, 1, 1);
		tableGrid.widthHint = 360;
		tableGrid.horizontalAlignment = GridData.FILL;
		tableGrid.verticalAlignment = GridData.FILL;
		tableGrid.grabExcessHorizontalSpace = false;
		tableGrid.grabExcessVerticalSpace = true;
		table.setLayoutData(tableGrid);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
	}

	/**
	 * Same four-column layout as createTable: column 0 unlabeled, then debit (1), account (2) and
	 * credit (3). These indexes are the ones the F1/F2 keys and the answer check use.
	 */
	private void createTableAns(Composite comp) {
		tableAns = new Table(comp, SWT.BORDER | SWT.FULL_SELECTION);
		colAns = new TableColumn(tableAns, SWT.RIGHT);
		String[] colsAns = { "借  方 (F1) ", "勘定科目", "貸  方 (F2)  " };
		for (int i = 0; i < colsAns.length; i++) {
			if (colsAns[i].equals("勘定科目")) {
				colAns = new TableColumn(tableAns, SWT.CENTER);
			} else {
				colAns = new TableColumn(tableAns, SWT.RIGHT);
			}

			colAns.setText(colsAns[i]);
			colAns.setWidth(122);

		}
		tableAns.setHeaderVisible(true);
		tableAns.setLinesVisible(true);

		GridData tableGridAns = new GridData(SWT.CENTER, SWT.TOP,
				false, false, 1, 1);
		tableGridAns.widthHint = 360;
		tableGridAns.horizontalAlignment = GridData.FILL;
		tableGridAns.verticalAlignment = GridData.FILL;
		tableGridAns.grabExcessHorizontalSpace = false;
		tableGridAns.grabExcessVerticalSpace = true;
		tableAns.setLayoutData(tableGridAns);

		tableAns.setLinesVisible(true);
		tableAns.setHeaderVisible(true);

		/*************************************
		 * テーブルエディタ
		 *****************/

		final TableEditor tableEditor = new TableEditor(tableAns);
		tableEditor.grabHorizontal = true;
		// F1で借方、F2で貸方のセルを編集する（キーイベント）
		tableAns.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				// F1 maps to column 1 (debit) and F2 to column 3 (credit); any other key, or no
				// selected row, leaves i or index so the handler returns.
				int i = 0;
				int index = tableAns.getSelectionIndex();
				if (e.keyCode == SWT.F1)
					i = 1;
				if (e.keyCode == SWT.F2)
					i = 3;
				if (index == -1 || i == 0)
					return;
				// The selection index was read first, because this clears the highlight before the
				// editor opens over the row.
				tableAns.setSelection(new int[0]);
				final TableItem item = tableAns.getItem(index);
				// Default-locale formatter, so the grouping separator follows the system locale.
				final NumberFormat nfNum = NumberFormat.getNumberInstance();
				final int column = i;
				final Text text = new Text(tableAns, SWT.NONE);
				text.setText(item.getText(i));

				text.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						TableItem item = tableEditor.getItem();
						// The raw text is written first, so text that is not a plain number stays
						// in the cell unchanged.
						item.setText(column, text.getText());
						ansText = text.getText().replace(",", "");
						// Commas are removed, and a plain digit string is reformatted with locale
						// grouping, so "1200000" becomes "1,200,000". Any other text is kept
						// exactly as typed.
						if (ansText.matches("^[0-9]+$")) {
							BigInteger ansText_kin = new BigInteger(ansText);
							ansText = nfNum.format(ansText_kin);
							item.setText(column, ansText);
						}
						text.dispose();
					}
				});

				tableEditor.setEditor(text, item, i);
				text.setFocus();
				text.selectAll();
				text.addKeyListener(new KeyListener() {
					@Override
					public void keyPressed(KeyEvent e) {
						// Enter commits with the same reformatting as losing focus; Escape only
						// discards the editor, keeping the cell's previous text.
						if (e.character == SWT.CR) {
							TableItem item = tableEditor.getItem();
							item.setText(column, text.getText());
							ansText = text.getText().replace(",", "");
							if (ansText.matches("^[0-9]+$")) {
								BigInteger ansText_kin = new BigInteger(ansText);
								ansText = nfNum.format(ansText_kin);
								item.setText(column, ansText);
							}
							text.dispose();
						} else if (e.keyCode == SWT.ESC) {
							text.dispose();
						}
					}

					@Override
					public void keyReleased(KeyEvent e) {
					}
				});
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		/*************************************************************************
		 * テーブルのクリックイベント
		 *****************/
		/* 新しくマウスリスナを定義 */
		tableAns.addMouseListener(new MouseAdapter() {

			/* mouseDownが呼び込まれるときに呼び出されるAPI */
			@Override
			public void mouseDown(MouseEvent e) {
				// The row comes from the current selection, so a click that selects nothing
				// returns before any editor is created.
				int index = tableAns.getSelectionIndex();
				/*
				 * もし、何も選択していない状態でクリックが発生したらmouseDownの処理を終了する
				 */
				if (index == -1) {
					return;
				}

				/* もし選択済みの場合、一回選択を外す。 */
				tableAns.setSelection(new int[0]);
				final TableItem item = tableAns.getItem(index);
				final Point point = new Point(e.x, e.y);
				int i;

				final NumberFormat nfNum = NumberFormat.getNumberInstance();

				// Unlike the F1/F2 path, a click can edit any column, including column 0 and the
				// account column, whichever cell's bounds contain the click point.
				for (i = 0; i < tableAns.getColumnCount(); i++) {

					if (item.getBounds(i).contains(point)) {

						/* columnからセル編集をする列(セル)を特定 */
						final int column = i;
						final Text text = new Text(tableAns, SWT.NONE);
						text.setText(item.getText(i));

						text.addFocusListener(new FocusAdapter() {
							public void focusLost(FocusEvent e) {
								TableItem item = tableEditor.getItem();
								item.setText(column, text.getText());
								ansText = text.getText().replace(",", "");

								// Same rule as in the key editor: a comma-free digit string is
								// regrouped with the locale formatter.
								if (ansText.matches("^[0-9]+$")) {
									BigInteger ansText_kin = new BigInteger(ansText);
									ansText = nfNum.format(ansText_kin);
									item.setText(column, ansText);
								}
								text.dispose();
							}
						});

						tableEditor.setEditor(text, item, i);
						text.setFocus();
						text.selectAll();
						text.addKeyListener(new KeyListener() {

							@Override
							public void keyReleased(KeyEvent e) {
							}

							@Override
							public void keyPressed(KeyEvent e) {
								// Enter commits the cell; Escape disposes the editor and leaves
								// the old text.
								if (e.character == SWT.CR) {
									TableItem item = tableEditor.getItem();
									item.setText(column, text.getText());
									ansText = text.getText().replace(",", "");
									if (ansText.matches("^[0-9]+$")) {
										BigInteger ansText_kin = new BigInteger(
												ansText);
										ansText = nfNum.format(ansText_kin);
										item.setText(column, ansText);
									}
									text.dispose();
								} else if (e.keyCode == SWT.ESC) {
									text.dispose();
								}
							}
						});
					}
				}

			}
		});

		/************************************************************
		 * 
		 * テーブルのクリックイベント Item[]選択部分　選択時の色の変更位置するだけの簡易型
		 *
		 *********************************************/
		/* 新しくマウスリスナを定義 */
		table.addMouseListener(new MouseAdapter() {
			/* mouseDownが呼び込まれるときに呼び出されるAPI */
			@Override
			public void mouseDown(MouseEvent event) {
				// Toggles a row's highlight: unless its foreground is already the gray (64,64,64)
				// it becomes gray on amber, otherwise it returns to the table's default green on
				// dark colors. Color.equals compares RGB values, so a new Color still matches.
				int row = table.getSelectionIndex();
				if (row > -1) {
					TableItem item = table.getItem(row);
					Color bfc = new Color(display, 64, 64, 64);
					Color fc = item.getForeground();
					if (!fc.equals(bfc)) {
						item.setForeground(bfc);
						item.setBackground(new Color(display, 204, 153, 0));
					} else {
						item.setForeground(new Color(display, 167, 236, 33));
						item.setBackground(new Color(display, 39, 40, 34));
					}
				}
			}
		});
		/*******************************************************************************************************
		 *
		 *
		 * textBoxのクリックイベント クリック位置から行末までを選択する
		 *
		 *****************************************************/
		/* mouseDownが呼び込まれるときに呼び出されるAPI */
		textBox.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Selects from the caret to the next CRLF; this depends on loadFile joining
				// problem lines with CRLF.
				int pos = textBox.getCaretPosition();
				String text = textBox.getText();
				textBox.setSelection(pos, text.indexOf("\r\n", pos));
			}
		});
		/************************************************************************************************
		 * テーブルのアイテムのダブルクリックイベント Tフォームの追加
		 *
		 *****************************************************/
		table.addSelectionListener(new SelectionAdapter() {
			/**
			 * 選択されたときに呼び込まれるAPI だぶるクリック時に作動
			 */
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				/* 選択された項目を抽出 選択された勘定項目の色や背.景色の変更 */
				int selectedRow = table.getSelectionIndex();
				// A double-click implies a selected row, so the index is taken as valid here.
				TableItem item = table.getItem(selectedRow);
				item.setForeground(new Color(display, 255, 0, 127));
				item.setBackground(new Color(display, 39, 40, 34));
				/* ステータスバー整理*/
				String sub_str = statusBar.getText();
				// Expects the hh:mm:NN text that loadEnd and this handler write, e.g. "02:07:00"
				// gives the prefix "02:07" and counter 0; other status text cannot be parsed here.
				String sub_strs = sub_str.substring(6);
				sub_str = sub_str.substring(0, 5);
				int sub_int = Integer.parseInt(sub_strs);
				// The name used as the titleArr key is the account text in column 2.
				String title =item.getText(2).equals(null) ? "その他" :item.getText(2);
				if(!titleArr.isEmpty())
				{
				if(titleArr.contains(title)){
					/* もし配列の中が一緒の場合確認を出す。*/
					MessageBox mesegBox = new MessageBox(shell, SWT.YES | SWT.NO);
					mesegBox.setMessage("同じパネルが開いている可能性があります。再度開いてもいいですか。");
					int result = mesegBox.open();
					// On YES the name is removed and re-added, so titleArr keeps one entry for it,
					// and the counter goes up as on a first open; on NO nothing changes.
					if(result==SWT.YES){
						removetitleArr(sub_int,title);
						/*再度配列作成*/
						addtitleArr(sub_int,title);
						/* TableTreeクラスの呼び出し */
						new TableTree(item.getText(2), sub_int);
						sub_int++;
						statusBar.setText(sub_str + ":" + String.format("%02d", sub_int));
					}
					// Both dialog answers end the handler here, so the branch below runs only for
					// names not yet in titleArr.
					return;
				}else{
					/* 配列作成*/
					addtitleArr(sub_int,title);
					/* TableTreeクラスの呼び出し */
					new TableTree(item.getText(2), sub_int);
					sub_int++;
					// Writes the advanced counter back, e.g. "02:07:00" becomes "02:07:01", so the
					// next double-click reads the new count.
					statusBar.setText(sub_str + ":" + String.format("%02d", sub_int));
				}
			}
			}
	});}

	/**
	 * すでに開いてる勘定科目を再度開いたかの判定
	 * @param sub_int
	 * @param title
	 *
	 */
	public ArrayList<String> addtitleArr(int sub_int,String title){
		// sub_int comes from parsing two digits, so it is never negative on the call paths in this
		// class.
		if(sub_int>-1){
			titleArr.add(title);}
		return titleArr;
	}
	public void removetitleArr(int sub_int,String t){
		
		// The name must be in titleArr, as indexOf gives -1 otherwise; the double-click handler
		// calls this only after contains returns true.
		titleArr.remove(titleArr.indexOf(t));
		sub_int--;
		// This status text is replaced by the caller right after the call returns.
		statusBar.setText(t + ":" + String.format("%02d", sub_int));
	}
	/**
	 * Close the window
	 */
	private void close() {
		// System.exit ends the whole process, including any loader thread still running.
		shell.close();
		shell.dispose();
		System.exit(0);
	}
	/******************************************
	 * tabファイルを読み込み、問題文・テーブル・解答を設定する
	 ***********************************/


	class CSVLoader implements Runnable {
		/**
		 * Header fields of the section being read; the left table's header is captured before the
		 * $2 header replaces it.
		 */
		String[] midasi;

		@Override
		public void run() {
			// Strict order: disable Open and clear the tables, parse, then re-enable Open. loadEnd
			// also runs when loadFile returned early, e.g. for a missing file.
			loadBegin();
			loadFile();
			loadEnd();
		}

		private void loadBegin() {
			checkAsyncExec(new Runnable() {
				@Override
				public void run() {
					// Open stays disabled until loadEnd, so a second load cannot start while this
					// one is queueing rows.
					mItemOpen.setEnabled(false);
					table.removeAll();
					tableAns.removeAll();
				}
			});
		}

		private void loadFile() {
			BufferedReader reader = null;
			try {
				File file = new File(fileName);
				if (!file.exists()) {
					return;
				}
				reader = new BufferedReader(new FileReader(file));

				String line = null;
				int lineNo = 0;
				int lineCount = 0;
				int label1Line = 0;
				int label2Line = 0;
				int label3Line = 0;
				// First pass only finds the last line index that starts with each marker and
				// counts lines, so the answer array can be sized before the second pass. A missing
				// marker leaves its index at 0.
				while ((line = reader.readLine()) != null) {

					if (line.indexOf("$1") == 0) {
						label1Line = lineCount;
					}
					if (line.indexOf("$2") == 0) {
						label2Line = lineCount;
					}
					if (line.indexOf("$3") == 0) {
						label3Line = lineCount;
					}
					lineCount++;
				}

				reader.close();
				reader = new BufferedReader(new FileReader(file));

				Mondai = "";

				int kaitoIndex = 0;
				kaito2Array = new String[lineCount - label3Line - 1];
				while ((line = reader.readLine()) != null) {

					// Append to the string
					if (lineNo < label1Line) {
						// Lines are joined with CRLF; the text box click handler looks for that
						// separator.
						Mondai += line + "\r\n";
					}

					final String[] datas = line.split("\t");// 区切り文字で配列化
					if (lineNo == label1Line) {
						// The marker line must contain a tab, because its second field becomes the
						// caption.
						tLabel_1 = datas[1];
					}
					if (lineNo == label2Line) {
						tLabel_2 = datas[1];
					}
					// Create table items
					if (lineNo == label1Line + 1) {
						midasi = datas;
					} else if (lineNo < label2Line && lineNo > label1Line + 1) {
						// This loader runs off the UI thread, so every widget change is queued
						// through asyncExec. Loading stops as soon as the display is gone. The captions
						// are kept here, as midasi may take the answer sheet's header before the task runs.
						final String[] captions = midasi;
						boolean isOK = checkAsyncExec(new Runnable() {
							@Override
							public void run() {
								if (table.isDisposed()) {
									return;
								}

								// Create table columns
								for (int i = table.getColumnCount(); i < datas.length; i++) {
									TableColumn column = new TableColumn(table, SWT.RIGHT);
									column.setAlignment(SWT.CENTER);
									column.setText(captions[i]);
									column.setWidth(100);
								}

								// Create table items
								TableItem item = new TableItem(table, SWT.NONE);
								item.setText(datas);
							}
						});
						if (!isOK) {
							return;
						}
					}
					// Create table items
					if (lineNo == label2Line + 1) {
						midasi = datas;
					} else if (lineNo < label3Line && lineNo > label2Line + 1) {
						// Answer rows are copied as read into the fixed four-column answer table;
						// fields beyond four have no column to show in.
						boolean isOK = checkAsyncExec(new Runnable() {
							@Override
							public void run() {
								TableItem item = new TableItem(tableAns,
										SWT.NONE);
								item.setText(datas);
							}
						});
						if (!isOK) {
							return;
						}
					}
					// The $3 line itself is excluded; the first stored entry is the line right
					// after it, the offset the answer check compensates with r+1.
					if (lineNo > label3Line) {
						kaito2Array[kaitoIndex] = line;
						kaitoIndex++;
					}

					lineNo++;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}

		private void loadEnd() {
			// textBox　表示内容追加

			checkAsyncExec(new Runnable() {
				@Override
				public void run() {
					if (mItemOpen.isDisposed() || statusBar.isDisposed()) {
						return;
					}
					mItemOpen.setEnabled(true);

					// status bar

					String delim = ":";
					// Twelve-hour time with seconds fixed to 00, e.g. 14:07 gives "02:07:00";
					// those last two digits become the T-form counter that the double-click
					// handler parses.
					String timeFormat = "hh" + delim + "mm" + delim + "00";
					SimpleDateFormat sf = new SimpleDateFormat(timeFormat);
					GregorianCalendar cal = new GregorianCalendar();
					String timeText = sf.format(cal.getTime());

					// window title, status bar text

					shell.setText(title+" "+fileName_path_none[0]);
					statusBar.setText(timeText);

					// Mondai textBox
					textBox.setText(Mondai);

					textBox.setForeground(new Color(display, 207, 191, 130));
					textBox.setBackground(new Color(display, 39, 40, 44));
					Label_1.setText(tLabel_1);
					Label_2.setText(tLabel_2 + "(解答用紙)");
				}
			});
		}

		/**
		 * Queues the task on the UI thread and returns false once the display is disposed, which
		 * loadFile uses to stop reading.
		 */
		private boolean checkAsyncExec(Runnable task) {
			if (!display.isDisposed()) {
				display.asyncExec(task);
				return true;
			}
			return false;
		}
	}
}
