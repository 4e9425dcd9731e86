/*
 * Wraps a GridPropertiesPanel in a dialog that edits the grid width and height of a scene model's
 * canvas, and reports how the dialog closed. showEditGridDialog builds the dialog, whose
 * constructor shows it, then reads the result and disposes the dialog. OK applies the panel's
 * values only when the panel verifies; cancel leaves the model unchanged. The result is 0 for OK,
 * which is also its starting value, and 2 for cancel.
 */
package callera.sw.editors.scene.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;

public final class GridProperties extends CalleraDialog
{
	private static LanguagePack lang = LanguagePack.get();

	public static final int WIDTH = 240;
	public static final int HEIGHT = 190;

	private EditorSceneModel model;
	private GridPropertiesPanel panel;
	private AbstractButton okButton;

	private int result;
	
	/**
	 * Reads result as soon as construction returns, so it reflects the user's action only if
	 * showing the dialog waits until it is hidden.
	 */
	public static int showEditGridDialog(EditorSceneModel model, JFrame parent)
	{
		GridProperties properties = new GridProperties(parent, model);
		int result = properties.getResult();
		properties.dispose();
		return result;
	}

	private GridProperties(JFrame parent, EditorSceneModel model)
	{
		super(parent, "Edit Grid Properties", WIDTH, HEIGHT, new Color(80, 80, 80), false);
		result = 0;

		this.model = model;
		add(createContentPanel(), BorderLayout.CENTER);
		
		if(Util.isMacOSX())
		{
			setPreferredSize(new Dimension(WIDTH, HEIGHT));
		}
		
		else
		{
			setPreferredSize(new Dimension(WIDTH, HEIGHT - 5));
		}

		setVisible(true);
	}

	public int getResult()
	{
		return result;
	}

	@Override
	public JComponent createContentPanel()
	{
		// okButton is handed over here, so createButtonPanel must have run first, because the
		// panel enables or disables the button during its own set-up.
		panel = new GridPropertiesPanel(model, okButton);
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		okButton = new GroupButton(0);
		JButton cancelButton = new GroupButton(0);

		okButton.setAction(new AbstractAction(lang.get("globals.ok"))
		{
			public void actionPerformed(ActionEvent e)
			{
				// If verify fails, nothing is applied and the dialog stays visible for correction.
				if (panel.verify())
				{
					result = 0;
					panel.applyChanges();
					setVisible(false);
				}
			}
		});
		
		cancelButton.setAction(new AbstractAction(lang.get("globals.cancel"))
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[] { okButton, cancelButton}, 1);
	}

	public void cancel()
	{
		// 2 marks cancel; OK and the initial value are both 0.
		result = 2;
		setVisible(false);
	}

	@Override
	public void dispose()
	{
		removeAll();
		
		panel.dispose();
		
		model = null;
		panel = null;
		okButton = null;

		super.dispose();
	}
}
