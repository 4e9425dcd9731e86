/*
 * Holds two text fields for a canvas grid's width and height, loads them from the model's canvas,
 * checks that each holds a positive whole number, and writes them back on request. Both fields use
 * this panel as their FieldVerifier. Each verifyText call therefore marks the edited field's state
 * and recomputes whether the shared OK button is enabled. The owning dialog calls verify before
 * applyChanges, because applyChanges parses the text without checking it. dispose releases the
 * fields and drops the model and button references.
 */
package callera.sw.editors.scene.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import callera.sw.app.center.create.CreateNewPage;
import callera.sw.editors.scene.EditorSceneModel;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.UI;
import callera.sw.util.Util;
import callera.sw.util.comp.text.AutoVerifyField;
import callera.sw.util.comp.text.FieldVerifier;
import callera.sw.util.dg.DialogPanel;

public final class GridPropertiesPanel extends JPanel implements ActionListener, FieldVerifier, CreateNewPage
{
	private static LanguagePack lang = LanguagePack.get();

	public static final int WIDTH = 240;
	public static final int HEIGHT = 210;
	
	private AutoVerifyField gridWidth;
	private AutoVerifyField gridHeight;
	private JLabel widthLabel;
	private JLabel heightLabel;

	private AbstractButton okButton;

	private EditorSceneModel model;

	public GridPropertiesPanel(EditorSceneModel model, AbstractButton okButton)
	{
		this.okButton = okButton;
		this.model = model;
		setLayout(new BorderLayout());
		add(createContentPanel(), BorderLayout.CENTER);

		init();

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
	
	public void init()
	{
		// Replaces the "10" placeholders set while building the rows with the canvas's current
		// values, then verifies so the OK state matches them.
		gridWidth.setText("" + model.getCanvas().getGridWidth());
		gridHeight.setText("" + model.getCanvas().getGridHeight());
		
		verify();
		
		repaint();
	}
	
	private int getWidth(JLabel label, String text)
	{
		// Pads the measured text width by 20%; a string 50 pixels wide yields 60.
		return (int) (1.2 * label.getFontMetrics(label.getFont()).stringWidth(text));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{	
	}

	private void normalizeLabels(JLabel one, JLabel two, int w1, int w2)
	{
		// Both labels get the larger of the two widths, e.g. 60 and 72 give 72 each, so their
		// right-aligned text lines up.
		one.setMinimumSize(new Dimension(Math.max(w1, w2), 10));
		one.setPreferredSize(new Dimension(Math.max(w1, w2), 10));
		one.setHorizontalAlignment(SwingConstants.TRAILING);
		one.setHorizontalTextPosition(JLabel.TRAILING);

		two.setMinimumSize(new Dimension(Math.max(w1, w2), 10));
		two.setPreferredSize(new Dimension(Math.max(w1, w2), 10));
		two.setHorizontalAlignment(SwingConstants.TRAILING);
		two.setHorizontalTextPosition(JLabel.TRAILING);
	}

	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		
		if(Util.isMacOSX())
		{
			panel.finishBlock();
		}
		
		widthLabel = UI.createBoldLabel("Width");
		heightLabel = UI.createBoldLabel("Height");
		
		int gwWidth = getWidth(widthLabel, "Width");
		int ghWidth = getWidth(heightLabel, "Height");
		normalizeLabels(widthLabel, heightLabel, gwWidth, ghWidth);

		panel.addHeader("Grid Size");
		createWidthPanel(panel);
		createHeightPanel(panel);
		panel.finishBlock();
		
		panel.addFinalRow(new JLabel(""));

		return panel;
	}

	private void createWidthPanel(DialogPanel panel)
	{
		JPanel gridWidthLabelPanel = new JPanel();
		gridWidthLabelPanel.setBackground(Theme.LIGHT_BG_COLOR);
		gridWidthLabelPanel.setLayout(new BoxLayout(gridWidthLabelPanel, BoxLayout.X_AXIS));

		gridWidth = new AutoVerifyField(4, this, "");
		gridWidth.setText("10");
		gridWidth.setBackground(null);
		gridWidth.setOpaque(false);
		
		JLabel widthLabel = UI.createBoldLabel("Width");
		// A fixed 70-pixel label width, the same as in the height row, so both fields start at the
		// same horizontal position.
		widthLabel.setPreferredSize(new Dimension(70, 10));
		widthLabel.setHorizontalAlignment(JLabel.TRAILING);
		gridWidthLabelPanel.add(widthLabel);

		gridWidthLabelPanel.add(Box.createHorizontalStrut(10));
		gridWidthLabelPanel.add(gridWidth);
		
		gridWidthLabelPanel.add(Box.createHorizontalGlue());
		
		panel.addGenericRow(gridWidthLabelPanel);
	}
	
	private void createHeightPanel(DialogPanel panel)
	{
		JPanel gridHeightLabelPanel = new JPanel();
		gridHeightLabelPanel.setBackground(Theme.LIGHT_BG_COLOR);
		gridHeightLabelPanel.setLayout(new BoxLayout(gridHeightLabelPanel, BoxLayout.X_AXIS));

		gridHeight = new AutoVerifyField(4, this, "");
		gridHeight.setText("10");
		gridHeight.setBackground(null);
		gridHeight.setOpaque(false);
		
		JLabel heightLabel = UI.createBoldLabel(lang.get("scene.new.height"));
		heightLabel.setPreferredSize(new Dimension(70, 10));
		heightLabel.setHorizontalAlignment(JLabel.TRAILING);
		gridHeightLabelPanel.add(heightLabel);

		gridHeightLabelPanel.add(Box.createHorizontalStrut(10));
		gridHeightLabelPanel.add(gridHeight);
		
		gridHeightLabelPanel.add(Box.createHorizontalGlue());
		
		panel.addGenericRow(gridHeightLabelPanel);
	}

	public void applyChanges()
	{			
		// Integer.parseInt throws NumberFormatException on text that fails verifyNumber, so call
		// this only after verify returns true.
		model.getCanvas().setGridWidth(Integer.parseInt(gridWidth.getText().trim()));
		model.getCanvas().setGridHeight(Integer.parseInt(gridHeight.getText().trim()));
		
		setVisible(false);
	}

	public boolean verify()
	{
		// Short-circuits: if the width fails, the height field's verify is not called.
		boolean ok = gridWidth.verify() && gridHeight.verify();

		okButton.setEnabled(ok);

		return ok;
	}

	@Override
	public boolean verifyText(JTextField field, String text)
	{			
		boolean result = false;
		boolean ok = false;

		result = verifyNumber(text);
		
		// Only the field that fired is updated; the other keeps its last state.
		if (field.equals(gridWidth.getTextField()))
		{
			gridWidth.setState(result);
		}		
		
		else if (field.equals(gridHeight.getTextField()))
		{
			gridHeight.setState(result);
		}

		// Covers calls that arrive before both fields are assigned, such as while createWidthPanel
		// builds the width field.
		if (gridWidth != null && gridHeight != null)
		{				
			ok = (!gridWidth.isBadInput()) && (!gridHeight.isBadInput());

			okButton.setEnabled(ok);
		}
		
		return result;
	}
	
	private boolean verifyNumber(String text)
	{
		if(isEmpty(text))
		{
			return false;
		}
		
		text = text.trim();
		
		try
		{
			// Trimmed text such as " 12 " passes. "0" and "-3" fail the sign test. "1.5" and
			// values beyond int range fail through NumberFormatException.
			int i = Integer.parseInt(text);
			
			if(i > 0)
			{
				return true;
			}
			
			else
			{
				return false;
			}
		}
		
		catch(NumberFormatException nfe)
		{
			return false;
		}
	}

	private boolean isEmpty(String text)
	{
		// Null or whitespace-only text counts as empty, e.g. "   " trims to length 0.
		if (text == null)
			return true;
		text = text.trim();
		return text.length() <= 0;
	}

	public void dispose()
	{
		removeAll();
		
		gridWidth.dispose();
		gridHeight.dispose();
		
		model = null;
		okButton = null;
	}

	@Override
	public Object create()
	{
		// Returns null because applyChanges writes the values to the canvas instead of returning a
		// new object.
		return null;
	}

	@Override
	public void assignFocus()
	{
	}
}
