/*
 * Drives the SWT viewer directly by firing events on its widgets and menus, then checks tables,
 * captions, colours, fonts and the dialog messages it shows. Each test gets a fresh viewer and
 * shell, and the AfterEach step disposes them together with any AWT frames the viewer opened. Most
 * tests first call load, which sets the viewer's private file fields by reflection and runs its
 * CSV loader while pumping display events. Modal SWT dialogs are answered by a timer that posts
 * Esc, and closeDialog records which message box was showing.
 */
package ATB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TryalBranceTest {
	/**
	 * One display is shared by all tests; each test instance makes its own viewer and shell from
	 * it.
	 */
	static final Display display = Display.getDefault();
	final TryalBrance viewer = new TryalBrance();
	final Shell shell = viewer.open(display);

	@AfterEach
	void closeWindows() {
		// Frames are disposed too, because the password form and the double-click forms are Swing
		// windows that would otherwise outlive the test.
		shell.dispose();
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	static List<String> texts(Item[] items) {
		return Arrays.stream(items).map(Item::getText).collect(Collectors.toList());
	}

	/**
	 * The event goes straight to the widget's listeners without the OS, so keyCode and character
	 * are both filled in from the one value.
	 */
	static void send(Widget widget, int type, int keyCode) {
		Event event = new Event();
		event.keyCode = keyCode;
		event.character = (char) keyCode;
		widget.notifyListeners(type, event);
	}

	static void select(Widget widget) {
		send(widget, SWT.Selection, 0);
	}

	MenuItem menu(int top, int item) {
		return shell.getMenuBar().getItem(top).getMenu().getItem(item);
	}

	// 0 problem text, 1 and 2 captions, 3 last month's table, 4 answer sheet, 5 status
	Control child(int index) {
		return shell.getChildren()[index];
	}

	/**
	 * Writes a private field of the viewer, so tests can skip the file dialog.
	 */
	void set(String name, Object value) throws Exception {
		Field field = TryalBrance.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(viewer, value);
	}

	// Behind the licence check, as 開く does after the file dialog.
	void load() throws Exception {
		set("fileName", new File("sample.tab").getAbsolutePath());
		set("fileName_path_none", new String[] {"sample.tab"});
		Thread loader = new Thread(viewer.new CSVLoader());
		loader.start();
		// The loader runs on its own thread, so the display is dispatched while it is alive to let
		// any UI work it posts run; the second loop then drains whatever is still queued.
		while (loader.isAlive()) {
			display.readAndDispatch();
		}
		while (display.readAndDispatch()) {
		}
	}

	// Runs the action; a dialog that it opens gets Esc after half a second. Returns the message of
	// the message box that was open then, "" for another dialog, or null when none opened.
	static String closeDialog(Runnable action) throws Exception {
		// SWT keeps the open modal dialog in this private field of Display.
		Field modal = Display.class.getDeclaredField("modalDialog");
		modal.setAccessible(true);
		String[] seen = {null};
		Runnable esc = () -> {
			try {
				Object box = modal.get(display);
				seen[0] = box instanceof MessageBox ? ((MessageBox) box).getMessage() : "";
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			Event key = new Event();
			key.keyCode = SWT.ESC;
			key.type = SWT.KeyDown;
			display.post(key);
			key.type = SWT.KeyUp;
			display.post(key);
		};
		// The timer only fires if the action is still running after half a second, that is, inside
		// a dialog's modal loop.
		display.timerExec(500, esc);
		action.run();
		// Cancels the timer when the action returned without blocking, so seen stays null and a
		// later dialog is not answered by mistake.
		display.timerExec(-1, esc);
		return seen[0];
	}

	static List<Frame> visible(Class<?> type) {
		return Arrays.stream(Frame.getFrames()).filter(f -> type.isInstance(f) && f.isVisible()).collect(Collectors.toList());
	}

	@Test
	void startShowsMenusTablesAndFontSizes() {
		assertTrue(shell.isVisible());
		assertEquals(List.of("ファイル(&F)", "解答(&e)", "フォント(&T)", "ヘルプ(&H)"), texts(shell.getMenuBar().getItems()));
		assertEquals(List.of("", "借  方  ", "勘定科目", "貸  方  "), texts(((Table) child(3)).getColumns()));
		assertEquals(List.of("", "借  方 (F1) ", "勘定科目", "貸  方 (F2)  "), texts(((Table) child(4)).getColumns()));
		Text problem = (Text) child(0);
		// Font menu items 0, 1 and 2 give the problem text heights 11, 10 and 9.
		int[] heights = {11, 10, 9};
		for (int i = 0; i < heights.length; i++) {
			select(menu(2, i));
			assertEquals(heights[i], problem.getFont().getFontData()[0].getHeight());
		}
	}

	// The test's PATH finds stubs/cmd, which hands the file on to src/test/bin/xdg-open, and that
	// records it.
	@Test
	void helpHandsThePageToTheDesktop() throws Exception {
		Path args = Path.of("target/xdg-open.args");
		Files.deleteIfExists(args);
		select(shell.getMenuBar().getItem(3));
		// Polls every 100 ms for up to about ten seconds for the recorded argument file.
		for (int i = 0; i < 100 && !Files.exists(args); i++) {
			Thread.sleep(100);
		}
		if (!Files.exists(args)) {
			fail("xdg-open was not started");
		}
		File page = new File("jar_help.html").getAbsoluteFile();
		assertTrue(page.isFile());
		assertEquals(page.getPath(), Files.readString(args).trim());
	}

	@Test
	void openAsksForTheSerialKeyAndRefusesAWrongOne() throws Exception {
		File activation = new File("swtstr");
		// Must run in a directory without swtstr, otherwise 開く would skip the password form.
		assertFalse(activation.exists(), "the tests need a working directory that is not activated");
		// Null means no SWT dialog was open after half a second; instead one TrialPass frame must
		// be showing.
		assertNull(closeDialog(() -> select(menu(0, 0))), "a file dialog opened");
		List<Frame> passes = visible(TrialPass.class);
		assertEquals(1, passes.size());
		JPanel panel = (JPanel) ((TrialPass) passes.get(0)).getContentPane().getComponent(0);
		((JTextField) panel.getComponent(1)).setText("0000");
		// invokeLater, because the click opens a modal option pane that would block an
		// invokeAndWait caller.
		SwingUtilities.invokeLater(((JButton) panel.getComponent(2))::doClick);
		JOptionPane pane = null;
		// Polls up to about ten seconds for the message dialog to become visible.
		for (int i = 0; i < 100 && pane == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
				}
			}
		}
		assertEquals("Not Match", pane.getMessage());
		JOptionPane shown = pane;
		// Setting the value closes the pane; the empty invokeAndWait then waits for queued Swing
		// events before swteq is read.
		SwingUtilities.invokeAndWait(() -> shown.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> {});
		assertFalse(((TrialPass) passes.get(0)).swteq);
		assertFalse(activation.exists());
	}

	@Test
	void openShowsTheProblemTablesCaptionsAndTime() throws Exception {
		load();
		List<String> lines = Files.readAllLines(Path.of("sample.tab"));
		// The problem text is the first four lines of sample.tab, each ending in CRLF.
		assertEquals(String.join("\r\n", lines.subList(0, 4)) + "\r\n", ((Text) child(0)).getText());
		Table table = (Table) child(3);
		assertEquals(3, table.getItemCount());
		assertEquals("1,000,000", table.getItem(0).getText(1));
		assertEquals("資本金", table.getItem(2).getText(2));
		assertEquals("1,300,000", table.getItem(2).getText(3));
		Table tableAns = (Table) child(4);
		assertEquals(5, tableAns.getItemCount());
		assertEquals("仕入", tableAns.getItem(2).getText(2));
		assertEquals("", tableAns.getItem(2).getText(1));
		assertEquals("前月の残高試算表", ((Label) child(1)).getText());
		assertEquals("当月の残高試算表(解答用紙)", ((Label) child(2)).getText());
		// The status label reads as two two-digit fields and a third that starts at 00.
		assertTrue(((Label) child(5)).getText().matches("(0[1-9]|1[0-2]):[0-5][0-9]:00"));
		assertTrue(shell.getText().endsWith(" sample.tab"));
	}

	/**
	 * The cell editor is the table's first child; CR commits and ESC cancels, and either one must
	 * dispose the editor.
	 */
	static void type(Table table, String typed, int keyCode) {
		Text editor = (Text) table.getChildren()[0];
		editor.setText(typed);
		send(editor, SWT.KeyDown, keyCode);
		assertTrue(editor.isDisposed());
	}

	@Test
	void answerCellsAreEditedAfterF1F2OrAClick() throws Exception {
		load();
		Table tableAns = (Table) child(4);
		tableAns.setSelection(0);
		// F1 opens the editor on column 1 and F2 on column 3; "1200000" is stored as "1,200,000",
		// while "5万" is not a number and is kept as typed.
		send(tableAns, SWT.KeyDown, SWT.F1);
		type(tableAns, "1200000", SWT.CR);
		assertEquals("1,200,000", tableAns.getItem(0).getText(1));
		tableAns.setSelection(3);
		send(tableAns, SWT.KeyDown, SWT.F2);
		type(tableAns, "5万", SWT.CR);
		assertEquals("5万", tableAns.getItem(3).getText(3));
		tableAns.setSelection(1);
		Event click = new Event();
		Rectangle cell = tableAns.getItem(1).getBounds(1);
		click.x = cell.x + cell.width / 2;
		click.y = cell.y + cell.height / 2;
		// A mouse-down at the centre of column 1 also opens the editor, and ESC leaves the cell
		// empty.
		tableAns.notifyListeners(SWT.MouseDown, click);
		type(tableAns, "999", SWT.ESC);
		assertEquals("", tableAns.getItem(1).getText(1));
	}

	@Test
	void checkColoursRowsAndPicksTheMessageByMistakes() throws Exception {
		load();
		Table tableAns = (Table) child(4);
		TableItem[] rows = tableAns.getItems();
		MenuItem check = shell.getMenuBar().getItem(1);
		assertEquals("俺としたことがまったくドジなことよ", closeDialog(() -> select(check)));
		// The answer key has debits 900,000 + 600,000 + 300,000 = 1,800,000 and credits 500,000 +
		// 1,300,000 = 1,800,000.
		String[][] key = {{"900,000", ""}, {"600,000", ""}, {"300,000", ""}, {"", "500,000"}, {"", "1,300,000"}};
		for (int r = 0; r < rows.length; r++) {
			// With blank answers every row is marked magenta.
			assertEquals(new RGB(255, 0, 255), rows[r].getBackground().getRGB());
			rows[r].setText(1, key[r][0]);
			rows[r].setText(3, key[r][1]);
		}
		assertEquals("あ、圧倒的じゃないか・・", closeDialog(() -> select(check)));
		for (int r = 0; r < 4; r++) {
			assertEquals(new RGB(255, 255, 255), rows[r].getBackground().getRGB());
			// Every changed row gets "1" as its debit, and row 3 also keeps its credit, so these
			// answers change the message again and turn row 3 back to magenta while row 4 stays
			// white.
			rows[r].setText(1, "1");
		}
		assertEquals("これ以上の間違いは出させねえ。悲しいけど、これ試験問題なのよね", closeDialog(() -> select(check)));
		assertEquals(new RGB(255, 0, 255), rows[3].getBackground().getRGB());
		assertEquals(new RGB(255, 255, 255), rows[4].getBackground().getRGB());
	}

	@Test
	void doubleClickOpensATFormAndAsksBeforeTheSameAgain() throws Exception {
		load();
		Table table = (Table) child(3);
		Label status = (Label) child(5);
		String time = status.getText().substring(0, 5);
		table.setSelection(0);
		// DefaultSelection is the double-click event; row 0 opens a form titled 現金 at (10, 20),
		// and the status's last field goes from 00 to 01.
		send(table, SWT.DefaultSelection, 0);
		List<Frame> forms = visible(TableTree.class);
		assertEquals(1, forms.size());
		assertEquals("現金", forms.get(0).getTitle());
		assertEquals(new java.awt.Point(10, 20), forms.get(0).getLocation());
		assertEquals(time + ":01", status.getText());
		assertEquals("同じパネルが開いている可能性があります。再度開いてもいいですか。",
				closeDialog(() -> send(table, SWT.DefaultSelection, 0)));
		assertEquals(1, visible(TableTree.class).size());
		assertEquals(time + ":01", status.getText());
	}

	@Test
	void clicksHighlightARowAndSelectToTheLineEnd() throws Exception {
		load();
		Table table = (Table) child(3);
		table.setSelection(1);
		// Each mouse-down toggles the selected row between two highlight colours.
		send(table, SWT.MouseDown, 0);
		assertEquals(new RGB(204, 153, 0), table.getItem(1).getBackground().getRGB());
		send(table, SWT.MouseDown, 0);
		assertEquals(new RGB(39, 40, 34), table.getItem(1).getBackground().getRGB());
		Text problem = (Text) child(0);
		String text = problem.getText();
		int caret = text.indexOf("商品");
		problem.setSelection(caret);
		send(problem, SWT.MouseDown, 0);
		// A click in the problem text selects from the caret up to the CRLF that ends its line.
		assertEquals(new Point(caret, text.indexOf("\r\n", caret)), problem.getSelection());
	}

	public static void main(String[] args) {
		Shell shell = new TryalBrance().open(display);
		// Item 2 of the file menu should end the process itself with status 0; the exit code 2 is
		// only reached if it does not.
		select(shell.getMenuBar().getItem(0).getMenu().getItem(2));
		System.exit(2);
	}

	@Test
	void exitEndsTheProcessWithStatusZero() throws Exception {
		// Runs main in a fresh JVM with the same classpath, so the exit cannot end the test run,
		// and allows 60 seconds before reading the exit code.
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), TryalBranceTest.class.getName()).inheritIO().start();
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue());
	}
}
