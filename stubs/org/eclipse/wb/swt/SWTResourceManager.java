// Stand-in for the resource helper that a GUI designer generates into a project. Only the one
// method that the program calls: getFont creates the SWT font for a name, height and style on the
// current display, and hands back the same font for the same three values.
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {
	private static final Map<String, Font> fonts = new HashMap<>();

	public static Font getFont(String name, int height, int style) {
		return fonts.computeIfAbsent(name + '|' + height + '|' + style,
				key -> new Font(Display.getCurrent(), name, height, style));
	}
}
