/*
 * Holds an editable bitmap-font resource that is defined by a properties text. The constructor
 * stores the text, and parseText reads the character ranges, family, size, style, colours,
 * gradient, stroke, shadow, antialiasing and spacing from it into fields that the setters can
 * later change. toHiero turns the current fields into a key=value settings text with padding, page
 * size and effect entries, and it doubles pixel values for double resolution. copy builds a fresh
 * instance by parsing the stored text again, so the field values come from that text. The atlas
 * fields alphabet, offsets, height and rowHeight are set only through their setters, and the two
 * dirty flags work as on the other editable resources.
 */
package callera.sw.data;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import callera.core.api.Reference;
import callera.core.lib.AbstractResource;
import callera.core.lib.G;
import callera.core.lib.Game;
import callera.core.lib.Resource;
import callera.sw.io.write.resource.CoreProperties;
import callera.sw.util.Locations;
import callera.sw.util.debug.Debug;

public final class EditableFont extends Resource
{
	/**
	 * Chosen by parseText from the exact raw value of the "chars" property.
	 */
	public static enum Charset {
		ALL, CHARS, DIGITS
	};

	public static enum Style {
		NORMAL, BOLD, ITALIC, BOTH
	};

	/**
	 * CUSTOM means that the family named a font file, which parseText loads into font.
	 */
	public static enum Face {
		SERIF, SANS, MONO, CUSTOM
	};

    /**
     * MONO comes from the "monospace" property and MONODIGITS from "monospace.numerals"; monospace
     * wins when both are set.
     */
    public static enum SpaceType {
		NORMAL, MONO, MONODIGITS
	};

	private Charset set;
	private Style style;
	private Face face;
	private Font font;
	private File file;
	private int size;
	
	private Color color;
	private Color gradientColor;
	private int gradientOffset;

	private boolean smoothing;
	private SpaceType spaceType;
	private int tracking;

	private Color strokeColor;
	private int strokeSize;
	
	private Color shadowColor;
	private int shadowBlur;
	private int shadowX;
	private int shadowY;
	
	/**
	 * Both flags start false, and in this class only markAsMustWrite sets them.
	 */
	private boolean mustWriteToCache = false;
	private boolean mustWriteToDisk = false;

	private int atlasID;

	private Image thumbnail;	
	/**
	 * Neither alphabet, offsets, height nor rowHeight is touched by parseText; they change only
	 * through their setters.
	 */
	private String alphabet;
	private String offsets;
	private int height;
    private int rowHeight;

    private String text;

    //====================================
    // FOR ATLAS-BASED FONTS
    //====================================

    public EditableFont(String text, String name, String description, boolean shared, int onlineID, int atlasID, Reference r)
    {
        super(name, description, r);

        this.text = text;
        parseText();
        
		this.shared = shared;
        this.onlineID = onlineID;
        this.atlasID = atlasID;
    }

    public String getAlphabet()
    {
        return alphabet;
    }
    
    public void setAlphabet(String alphabet)
    {
        this.alphabet = alphabet;
    }

    public String getOffsets()
    {
        return offsets;
    }
    
    public void setOffsets(String offsets)
    {
        this.offsets = offsets;
    }
	
	public int getHeight()
	{
		return height;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	public int getRowHeight()
	{
		return rowHeight;
	}
	
	public void setRowHeight(int height)
	{
		this.rowHeight = height;
	}
    
    //====================================

	private void parseText()
	{
		CoreProperties props = new CoreProperties();

		try {
			// getBytes uses the platform default charset. A null text throws inside this try and
			// is caught, so every parsed field stays unset.
			props.load(new ByteArrayInputStream(text.getBytes()));
		}
        
        catch(Exception e) {
			Debug.error(e);
			return;
		}
        
        // Collects the requested characters in order; duplicates are kept.
        List<Character> charList = new ArrayList<Character>();
		
        String[] charsets = props.getListProperty("chars");
            
        // When the "chars" property is missing or its first entry is empty, the printable ASCII
        // range from 32 to 126 is used, which is 95 characters.
        if(charsets == null || charsets.length == 0 || charsets[0] == null || charsets[0].length() == 0) {
            for(char c = ' '; c <= '~'; c++) { //From 32 (Space) to 126 (~)
                charList.add(c);
            }
        }

        else {            
            for(String charset : charsets) {
                // An empty entry stands for a space.
                if(charset == null || charset.length() == 0) {
                    charList.add(' ');                    
                }
                
                else if(charset.length() == 1) {
                    charList.add(charset.charAt(0));
                }
                
                else if(charset.length() == 3 && charset.charAt(1) == '-') {
                    char firstChar = charset.charAt(0);
                    char lastChar = charset.charAt(2);
                    
                    for(char c = firstChar; c <= lastChar; c++) {
                        charList.add(c);
                    }
                }
                
                else {
                    // Any other form returns at once, so face, size, style, colours and spacing
                    // all keep their previous or default values.
                    Debug.error("Unsupported charset description: " + charset);
                    return;
                }               
            }
        }
		
		// This is an exact string match: "0-9" gives DIGITS, "A-z" gives CHARS, and anything else,
		// including an empty string, gives ALL.
		String sets = props.getProperty("chars", "");

		if(sets.equals("0-9"))
			set = Charset.DIGITS;

		else if(sets.equals("A-z"))
			set = Charset.CHARS;

		else
			set = Charset.ALL;
		
		//family = Dialog, Monospaced, Serif, SansSerif or a custom font file
		String f = props.getListProperty("family", "dialog") [0];

		if(f.equalsIgnoreCase("Serif"))
			face = Face.SERIF;

		else if(f.equalsIgnoreCase("SansSerif"))
			face = Face.SANS;

		else if(f.equalsIgnoreCase("Monospaced"))
			face = Face.MONO;

		else if(f.equalsIgnoreCase("Dialog"))
			face = Face.SANS;

		else
		{
			face = Face.CUSTOM;

			//Load the custom font from the game's resources
			String url = "resources/" + f;
			// Custom families are looked up as files under "resources/".
			InputStream is = Game.getResourceAsStream(url);

			try
			{
				// The loaded font is derived at the "size" property, which defaults to 16. If
				// loading fails, face stays CUSTOM while font and file are left unset.
				font = Font.createFont(Font.TRUETYPE_FONT, is);
				font = font.deriveFont(props.getFloatProperty("size", 16f));

				String fontLoc = Locations.getResourceLocation(G.getGame(), f, "", false, false, false);
				setFontFile(new File(fontLoc));
			}

			catch(Exception ex)
			{
				Debug.error(String.format("Could not load font: %s", f));
			}
		}

		// Fractional sizes are truncated, so 12.7 becomes 12.
		size = (int) props.getFloatProperty("size", 16f);

		tracking = props.getIntProperty("tracking", 0);
		
		//Style = plain, bold, italic, bolditalic
		String style = props.getProperty("style", "plain").toLowerCase();

		// Uses substring tests on the lowercased value, so "boldItalic" gives BOTH and "Bold"
		// gives BOLD.
		if(style.contains("bold") && style.contains("italic"))
			this.style = Style.BOTH;

		else if(style.contains("bold"))
			this.style = Style.BOLD;

		else if(style.contains("italic"))
			this.style = Style.ITALIC;

		else
			this.style = Style.NORMAL;		

		// A null stroke, gradient or shadow colour means the effect has no colour of its own;
		// toHiero then falls back to black for the stroke and shadow and uses a solid colour when
		// no gradient is set.
		strokeColor = props.getColorProperty("stroke.color", null);
		color = props.getColorProperty("color", Color.BLACK);

		gradientColor = props.getColorProperty("gradient.color", null);
		gradientOffset = (int) props.getFloatProperty("gradient.offset", 0);

		strokeSize = (int) props.getFloatProperty("stroke.size", 0);

		shadowX = (int) props.getFloatProperty("shadow.x", 0);
		shadowY = (int) props.getFloatProperty("shadow.y", 0);
		
		shadowColor = props.getColorProperty("shadow.color", null);
		shadowBlur = props.getIntProperty("shadow.blur", 0);
		
		// Only the exact lowercase "true" turns antialiasing on; "TRUE" turns it off.
		smoothing = props.getProperty("antialias", "true").equals("true");

		if(props.getProperty("monospace", "false").equals("true")) {
			spaceType = SpaceType.MONO;
		}
        
        else if(props.getProperty("monospace.numerals", "false").equals("true")) {
			spaceType = SpaceType.MONODIGITS;
		}
        
        else {
			spaceType = SpaceType.NORMAL;
		}
	}
			
	/**
	 * Because the new font is built from text, values changed through the setters other than
	 * setText are not carried over, and thumbnail, atlas layout fields and dirty flags start
	 * fresh.
	 */
	public EditableFont copy()
	{
		EditableFont f = new EditableFont(text, getName(), getDescription(), shared, onlineID, atlasID, getReferenceCopy());
		f.setReference(getReferenceCopy());
		f.setName(getName());

		return f;
	}

	/**
	 * Copies only the reference, name and shared flag; the style fields stay as they are.
	 */
	public void setTo(AbstractResource r)
	{
		EditableFont f = (EditableFont) r;
		setReference(f.getReferenceCopy());
		setName(f.getName());
		
        this.shared = f.shared;
	}
	
	public void setThumbnail(Image img)
	{
		thumbnail = img;
	}

	public Image getThumbnail()
	{
		return thumbnail;
	}	

	public Charset getSet()
	{
		return set;
	}

	public void setSet(Charset set)
	{
		this.set = set;
	}

	public Style getStyle()
	{
		return style;
	}

	public void setStyle(Style style)
	{
		this.style = style;
	}

	public Face getFace()
	{
		return face;
	}

	public void setFace(Face face)
	{
		this.face = face;
	}
	
	public Font getFont()
	{
		return font;
	}

	public void setFont(Font font)
	{
		this.font = font;
	}
	
	public void setFontFile(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}
	
	public int getSize()
	{
		return size;
	}
	
	public void setSize(int size)
	{
		this.size = size;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public Color getGradientColor()
	{
		return gradientColor;
	}

	public void setGradientColor(Color gradientColor)
	{
		this.gradientColor = gradientColor;
	}

	public int getGradientOffset()
	{
		return gradientOffset;
	}

	public void setGradientOffset(int gradientOffset)
	{
		this.gradientOffset = gradientOffset;
	}

	public boolean isSmoothing()
	{
		return smoothing;
	}

	public void setSmoothing(boolean smoothing)
	{
		this.smoothing = smoothing;
	}

	public SpaceType getSpaceType()
	{
		return spaceType;
	}

	public void setSpaceType(SpaceType spaceType)
	{
		this.spaceType = spaceType;
	}

	public int getTracking()
	{
		return tracking;
	}

	public void setTracking(int tracking)
	{
		this.tracking = tracking;
	}

	public Color getStrokeColor()
	{
		return strokeColor;
	}

	public void setStrokeColor(Color strokeColor)
	{
		this.strokeColor = strokeColor;
	}
	
	public int getStrokeSize()
	{
		return strokeSize;
	}

	public void setStrokeSize(int strokeSize)
	{
		this.strokeSize = strokeSize;
	}

	
	public Color getShadowColor()
	{
		return shadowColor;
	}

	public void setShadowColor(Color shadowColor)
	{
		this.shadowColor = shadowColor;
	}

	public int getShadowBlur()
	{
		return shadowBlur;
	}

	public void setShadowBlur(int shadowBlur)
	{
		this.shadowBlur = shadowBlur;
	}
	
	public int getShadowX()
	{
		return shadowX;
	}

	public void setShadowX(int shadowX)
	{
		this.shadowX = shadowX;
	}
	
	public int getShadowY()
	{
		return shadowY;
	}

	public void setShadowY(int shadowY)
	{
		this.shadowY = shadowY;
	}
	
	/**
	 * Example padding: stroke 3 and shadowY 2 give (1*5)/2 = 2 at normal resolution and (2*5)/2 =
	 * 5 at double resolution, because of integer division.
	 */
	public String toHiero(boolean doubleRes)
	{
		int scale = 1;
		if(doubleRes)
			scale = 2;

		String out = "";
		
		out += "font.size=" + (scale*getSize()) + "\n";
		
		out += "font.bold=" + (getStyle() == Style.BOLD || getStyle() == Style.BOTH) + "\n";
		out += "font.italic=" + (getStyle() == Style.ITALIC || getStyle() == Style.BOTH) + "\n";
		
		out += "pad.top=" + (scale*(getStrokeSize() + getShadowY())) / 2 + "\n";
		out += "pad.right=" + (scale*(getStrokeSize() + getShadowX())) / 2 + "\n";
		out += "pad.bottom=" + (scale*(getStrokeSize() + getShadowY())) / 2 + "\n";
		out += "pad.left=" + (scale*(getStrokeSize() + getShadowX())) / 2 + "\n";
		
		out += "pad.advance.x=1" + "\n";
		
		// The glyph page is 1024 square, or 2048 when the resolution is doubled.
		int size1 = 1024;
		int size2 = 2048;
		
		if(doubleRes) {
			out += "glyph.page.width=" + size2 + "\n";
			out += "glyph.page.height=" + size2 + "\n";
		}
        
        else {
			out += "glyph.page.width=" + size1 + "\n";
			out += "glyph.page.height=" + size1 + "\n";			
		}
		
		// A shadow effect is written only when blur is positive, although the shadow offsets
		// always add to the padding. Kernel size and distances are scaled, but the number of blur
		// passes is not.
		if(getShadowBlur() > 0)
		{
			out += "effect.class=callera.sw.app.bmfont.font.effects.ShadowEffect\n";

			if(getShadowColor() == null)
				out += "effect.Color=000000\n";

			else
				out += "effect.Color=" + toHex(getShadowColor()) + "\n";

			out += "effect.Opacity=1.0\n";
			out += "effect.X distance=" + (scale*getShadowX()) + "\n";
			out += "effect.Y distance=" + (scale*getShadowY()) + "\n";
			out += "effect.Blur kernel size=" + (scale*getShadowBlur()) + "\n";
			out += "effect.Blur passes=" + getShadowBlur() + "\n";
		}

		// Exactly one colour effect is written: a solid colour, or a gradient from color at the
		// top to gradientColor at the bottom.
		if(getGradientColor() == null)
		{
			out += "effect.class=callera.sw.app.bmfont.font.effects.ColorEffect\n";
			out += "effect.Color=" + toHex(getColor()) + "\n";
		}
		
		if(getGradientColor() != null)
		{
			out += "effect.class=callera.sw.app.bmfont.font.effects.GradientEffect\n";
			out += "effect.Top color=" + toHex(getColor()) + "\n";
			out += "effect.Bottom color=" + toHex(getGradientColor()) + "\n";

			out += "effect.Offset=" + (scale*getGradientOffset()) + "\n";
			out += "effect.Scale=1.0" + "\n";
			out += "effect.Cyclic=false" + "\n";
		}

		if(strokeSize > 0)
		{
			out += "effect.class=callera.sw.app.bmfont.font.effects.OutlineEffect\n";
			out += "effect.Color=" + (getStrokeColor() == null ? "000000" : toHex(getStrokeColor())) + "\n";
			out += "effect.Width=" + (scale*getStrokeSize()) + "\n";
			out += "effect.Join=2" + "\n";
		}
		
		return out;
	}
		
	private String toHex(Color c)
	{
		// Masks off alpha and left-pads to six hex digits; pure blue gives "ff", which becomes
		// "0000ff".
		String s = Integer.toHexString(c.getRGB() & 0xFFFFFF);
		while(s.length() < 6)
			s = "0" + s;

		if(s.equals("0"))
			s = "000000";

		return s;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String text)
	{
		this.text = text;
	}

	public int getAtlasID()
	{
		return atlasID;
	}

	public void setAtlasID(int ID)
	{
		this.atlasID = ID;
	}

	/**
	 * This will mark both the cache and the disk as needing to be written out.
	 */
	public void markAsMustWrite()
	{
		this.mustWriteToDisk = true;
		this.mustWriteToCache = true;
	}

	public void markDiskAsClean()
	{
		this.mustWriteToDisk = false;
	}

	public boolean mustWriteToDisk()
	{
		return mustWriteToDisk;
	}

	public void markCacheAsClean()
	{
		this.mustWriteToCache = false;
	}

	public boolean mustWriteToCache()
	{
		return mustWriteToCache;
	}
}
