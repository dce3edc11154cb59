/*
 * Asks for a key in a small window and checks it against a fixed string. The check runs on Enter
 * in the text field, on a click of OK, and on any key pressed while OK has focus. A correct key is
 * written to a file and the window is hidden.
 */
package ATB;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TrialPass extends JFrame {
	private static final long serialVersionUID = 1L;
	
	JTextField password;
	/**
	 * Result of the most recent check: true after a match, false after a mismatch. All three
	 * handlers set it.
	 */
	boolean swteq;
	public TrialPass() {
		setBounds(110, 110, 400, 160);
		setTitle("シリアルキーを入力してください。");
	    setVisible(true);
	    GridBagLayout layout = new GridBagLayout();
	    JPanel p = new JPanel();
	    p.setLayout(layout);
	    GridBagConstraints gbc = new GridBagConstraints();
		JLabel Label = new JLabel("  Vectorから届いたシリアルキー:", SwingConstants.LEFT);
		
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(Label, gbc);
		
		password = new JTextField();
		password.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				swteq = dnsopen();
			}
		});
		gbc.gridx = 1;
		gbc.gridy = 0;
	    gbc.gridheight = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(password, gbc);
		
		JButton button = new JButton("OK");
	    gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(button, gbc);
		
		p.add(Label);	    
		p.add(password);	    
		p.add(button);	  
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				swteq = dnsopen();
			}
		});
		button.addKeyListener(new KeyAdapter() { //KeyListener
			public void keyPressed(KeyEvent ke) {
				swteq = dnsopen();
			}
		});
	    getContentPane().add(p,BorderLayout.CENTER);
	 }

	private boolean dnsopen(){
	    // The entered text must equal the literal exactly, with no trimming and no case folding.
	    String pass = new String(password.getText());
	    if(!pass.equals("1907")){
	    	JOptionPane.showMessageDialog(null, "Not Match", "Worning", JOptionPane.ERROR_MESSAGE);
	    	return false;
	    }
	    //ファイルへ書き出し
	    String outputFileName = "swtstr";
	    // A relative name, so the file is created in the process's working directory.
	    File outputFile = new File(outputFileName);
	    try{
	        FileOutputStream fos = new FileOutputStream(outputFile);
	        OutputStreamWriter osw= new OutputStreamWriter(fos);
	        PrintWriter pw = new PrintWriter(osw);
	        pw.println(pass);
	        // Closing the PrintWriter closes the writer and file stream beneath it. Any I/O
	        // exception is printed and the method goes on to report success.
	        pw.close();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
   		JOptionPane.showMessageDialog(null, "アクティベーションに成功しました。\r\nファイルから問題を開いてください。");
   		setVisible(false);
   		return true;
	}
}
