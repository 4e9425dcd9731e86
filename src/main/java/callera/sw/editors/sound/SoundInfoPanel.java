/*
 * Shows a titled panel with channel and sample-rate rows for a sound clip, plus a CreateNewPanel
 * that hands imports to the SoundPage. refreshInfo parses the first MP3 frame header from the
 * clip's bytes with the JLayer decoder and writes the values into the labels. If parsing fails,
 * the labels keep their previous text, which starts as "-".
 */
package callera.sw.editors.sound;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;

import javax.swing.JLabel;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import callera.core.engine.sound.ISoundClip;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.HTML;
import callera.sw.util.comp.CreateNewPanel;
import callera.sw.util.comp.DecoratedPanel;
import callera.sw.util.debug.Debug;
import callera.sw.util.dg.DialogPanel;

public class SoundInfoPanel extends DecoratedPanel
{
	private static LanguagePack lang = LanguagePack.get();
	
	private JLabel formatLabel;
	private JLabel encodeLabel;
	private JLabel bitLabel;
	private JLabel channelLabel;
	private JLabel rateLabel;
	
	public SoundInfoPanel(SoundPage page, ISoundClip clip)
	{
		setLayout(new BorderLayout());
		setBackground(Theme.EDITOR_BG_COLOR);
		
		DialogPanel dPanel = new DialogPanel(Theme.EDITOR_BG_COLOR);
		
		JLabel title = new JLabel("<html>" + HTML.biggerFont(lang.get("sound.info.title")) + "</html>");
		title.setForeground(Theme.TEXT_COLOR);
		
		dPanel.addGenericRow(title);
		dPanel.finishBlock();
		
		// All five labels start as "-" so a clip that cannot be parsed still shows a placeholder.
		formatLabel = dPanel.createPlainLabel("-");
		encodeLabel = dPanel.createPlainLabel("-");
		bitLabel = dPanel.createPlainLabel("-");
		channelLabel = dPanel.createPlainLabel("-");
		rateLabel = dPanel.createPlainLabel("-");
		
		dPanel.addPlainRow(lang.get("sound.info.channels"), channelLabel);
		dPanel.addPlainRow(lang.get("sound.info.rate"), rateLabel);
		
		dPanel.finishBlock();
		
		dPanel.addGenericRow(new CreateNewPanel(page, lang.get("sound.import")));
		dPanel.finishBlock();
		
		dPanel.addFinalRow(new JLabel());
		add(dPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(280, 250));
		
		refreshInfo(clip);
	}
	
	public void refreshInfo(ISoundClip clip)
	{		
		//Default to MP3
		try
		{
			// Only the first frame is read, so the values describe that frame.
			Bitstream in = new Bitstream(new ByteArrayInputStream(clip.getBytes()));
			Header header = in.readFrame();
			
			// In the MPEG audio header, mode 3 is single channel, giving 1; stereo, joint stereo
			// and dual channel give 2.
			channelLabel.setText("" + (header.mode() == 3 ? 1 : 2));
			// A 44100 Hz frame is shown as "44100Hz".
			rateLabel.setText("" + header.frequency() + "Hz");
			bitLabel.setText("" + header.vbr());
		}
		catch(Exception e)
		{
			Debug.log("Could not load sound info. (Ignore for new sounds or OGG sounds)");
		}
	}	
}
