/*
 * Lets the user choose an identity, either the operating-system login name or a typed name. The
 * checkbox decides which source getUserName reads and enables the text field only for typed names.
 * Callers attach their own action through addOKButtonListener and read the name when it fires.
 */
package com.belteza.arenadata.project;

import com.belteza.api.Api;
import com.belteza.api.Language;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class UserPanel extends JPanel {

	/**
	 * Creates new form UserPanel
	 */
	public UserPanel() {
		initComponents();
		// The generated label is cleared so the OK button shows only its icon.
		okButton.setText("");
		okButton.setIcon(Api.resizeIcon(new ImageIcon(UserPanel.class
				.getClassLoader().getResource("icons/verifyProj.png")), 16));

		// Replaces the generated English label with translated text.
		windowsCheckBox.setText(Language.getTranslatedText("ArenaData",
				"windows_credentials"));
		windowsCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disabling the field keeps its text, so it comes back when the box is cleared
				// again.
				alternateTextField.setEnabled(!windowsCheckBox.isSelected());
			}
		});
	}

	public void addOKButtonListener(ActionListener listener){
		okButton.addActionListener(listener);
	}
	
	public String getUserName(){
		if (windowsCheckBox.isSelected()) {
			// Returns the account name of the running process; a typed name is trimmed, so input
			// made only of spaces gives an empty string.
			return System.getProperty("user.name");
		} else {
			return alternateTextField.getText().trim();
		}
	}
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		windowsCheckBox = new JCheckBox();
		alternateTextField = new JTextField();
		okButton = new JButton();

		// With three rows and three components, GridLayout computes one column, so the controls
		// stack vertically.
		setLayout(new GridLayout(3, 2));

		windowsCheckBox.setSelected(true);
		windowsCheckBox.setText("Use Windows Credentials");
		windowsCheckBox.setToolTipText("");
		add(windowsCheckBox);

		alternateTextField.setEnabled(false);
		add(alternateTextField);
		add(okButton);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JTextField alternateTextField;
	private JButton okButton;
	private JCheckBox windowsCheckBox;
	// End of variables declaration//GEN-END:variables
}
