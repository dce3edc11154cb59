package ATB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TryalBranceTest {
	static final Display display = Display.getDefault();
	final TryalBrance viewer = new TryalBrance();
	final Shell shell = viewer.open(display);

	@AfterEach
	void closeShell() {
		shell.dispose();
	}

	static String[] texts(Item[] items) {
		return Arrays.stream(items).map(Item::getText).toArray(String[]::new);
	}

	static void select(Widget widget) {
		widget.notifyListeners(SWT.Selection, new Event());
	}

	MenuItem menu(int top, int item) {
		return shell.getMenuBar().getItem(top).getMenu().getItem(item);
	}

	@Test
	void startShowsMenusTablesAndFontSizes() {
		assertTrue(shell.isVisible());
		assertEquals(Arrays.asList("ファイル(&F)", "解答(&e)", "フォント(&T)", "ヘルプ(&H)"),
				Arrays.asList(texts(shell.getMenuBar().getItems())));
		Table table = (Table) shell.getChildren()[3];
		Table tableAns = (Table) shell.getChildren()[4];
		assertEquals(Arrays.asList("", "借  方  ", "勘定科目", "貸  方  "), Arrays.asList(texts(table.getColumns())));
		assertEquals(Arrays.asList("", "借  方 (F1) ", "勘定科目", "貸  方 (F2)  "),
				Arrays.asList(texts(tableAns.getColumns())));
		Text problem = (Text) shell.getChildren()[0];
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
}
