/*
 * Builds texture atlases from @2x image files. pack gathers the images into two parallel part
 * lists, one for the full-resolution atlas and one for the half-resolution atlas, and hands each
 * list to packImages. packImages finds a canvas size that holds every part and has writeXML draw
 * the parts and write the XML index of names and positions. It then saves the PNG, scaling the
 * half-resolution canvas down and redrawing font images into it. The showedError field is shared
 * by the two packImages calls of one pack, so an oversize warning appears once per pack.
 */
package callera.sw.io.write.atlas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import callera.core.lib.G;
import callera.core.lib.Resource;
import callera.core.lib.background.Background;
import callera.core.lib.tile.Tileset;
import callera.sw.SW;
import callera.sw.data.EditableAnimation;
import callera.sw.data.EditableFont;
import callera.sw.data.EditableSprite;
import callera.sw.data.Frame;
import callera.sw.util.FileUtil;
import callera.sw.util.Locations;
import callera.sw.util.dg.MessageDialog;
import callera.sw.util.gfx.GraphicsUtilities;

public class AtlasPacker
{	
	/**
	 * Used by writeXML to number the texture named in the XML. pack's atlasID parameter does not
	 * set it, and while it is -1 the number is left out, giving e.g. atlas.png.
	 */
	public int atlasID = -1;
	/**
	 * Set by the first oversize warning, so the second packImages call of the same pack shows no
	 * second dialog. pack clears it before and after both calls.
	 */
	private boolean showedError = false;
	
	public void pack(int atlasID, String atlasName, ArrayList files, int width, int height, int border, File out, File outHalf) throws IOException
	{		
		ArrayList images = new ArrayList();
		ArrayList imagesHalf = new ArrayList();
		// The doubled value is what packImages and insertImage receive, e.g. border 1 becomes 2.
		border *= 2;
		
		try
		{
			for(int i = 0; i < files.size(); i++)
			{
				File file = (File) files.get(i);
				
				if(file.getName().equals(out.getName()))
				{
					System.out.println("Same file name as output. Ignoring...");
					continue;
				}
				
				String fileName = file.getName();
				boolean joystick = false;
				
				// Only names containing @2x are taken, and any other file is skipped. The suffix
				// is removed so the rest of the name can be parsed.
				if(fileName.contains("joystick") && fileName.contains("@2x"))
				{
					joystick = true;
					fileName = fileName.replace("@2x", "");
				}
				else if(fileName.contains("@2x"))
				{
					fileName = fileName.replace("@2x", "");
				}
				else
				{
					continue;
				}

				// Joystick images bypass the resource lookup. When the file is absent, a blank
				// placeholder of 40x40, or 20x20 for names containing inner, keeps their slot in
				// the atlas.
				if(joystick)
				{
					if(file.exists())
					{
						AtlasPart sprite = new AtlasPart(fileName, FileUtil.readImage(file));
						images.add(sprite);
						imagesHalf.add(sprite);
					}

					else
					{
						int size = 40;
						
						if(fileName.contains("inner"))
						{
							size /= 2;
						}

						AtlasPart sprite = new AtlasPart(fileName, new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
						images.add(sprite);
						imagesHalf.add(sprite);
					}
					
					continue;
				}

				int resourceID;

				// Font names carry the id after the four-letter prefix, e.g. font12.png gives id
				// 12 and the name 12.png. Other names give the number before the first dash, as in
				// 5-2.png. Lacking a dash, as in 5.png, the first parse fails and the number
				// before the dot is used.
				if(fileName.startsWith("font"))
				{
					String baseName = fileName.split("\\.")[0];
					resourceID = Integer.parseInt(baseName.substring(4));
					fileName = fileName.substring(4);
				}
				
				else
				{
					try
					{
						resourceID = Integer.parseInt(fileName.split("-")[0]);
					}
					
					catch(Exception e)
					{
						resourceID = Integer.parseInt(fileName.split("\\.")[0]);
					}
				}
					
				Resource resource = G.getGame().getResource(resourceID);
				
				// Files whose id matches no resource are skipped.
				if(resource == null)
				{
					continue;
				}

				String type = "";
				
				if(resource instanceof Background)
				{
					type = "background";
				}
				
				else if(resource instanceof Tileset)
				{
					type = "tileset";
				}
				
				else if(resource instanceof EditableFont)
				{
					type = "font";
				}
				
				else
				{
					// Any resource that is not a background, tileset or font is treated as a
					// sprite and cast to EditableSprite below.
					type = "sprite";
				}

				if(type.equals("sprite"))
				{
					EditableSprite sprite = (EditableSprite) resource;
					// The animation id follows the dash, e.g. 5-2.png selects animation 2. Each
					// frame becomes its own part named like sprite5-2-0.png, with the
					// four-character extension dropped from the base name.
					int animationID = Integer.parseInt(fileName.split("-")[1].split("\\.")[0]);
					EditableAnimation animation = (EditableAnimation) sprite.getAnimation(animationID);
					
					for(int n = 0; n < animation.getNumFrames(); n++)
					{
						Frame f = animation.getFrame(n, true);
						BufferedImage img = (BufferedImage) f.getImage();
						
						AtlasPart part = new AtlasPart(type + fileName.substring(0, fileName.length() - 4) + "-" + n + ".png", img);
						
						images.add(part);
						imagesHalf.add(part);
					}
				}

				else if(type.equals("font"))
				{
					BufferedImage img = FileUtil.readImage(file);
					AtlasPart part = new AtlasPart(type + fileName, img);
					images.add(part);

					// The half list gets a blank image twice the size of the non-@2x font file, so
					// its slot, once halved, matches that file. packImages later draws the real
					// font image into that slot.
					File fileHalf = new File(file.getParentFile(), file.getName().replace("@2x", ""));
					BufferedImage imgHalf = FileUtil.readImage(fileHalf);
					AtlasPart partHalf = new AtlasPart(type + fileName, new BufferedImage(imgHalf.getWidth() * 2, imgHalf.getHeight() * 2, BufferedImage.TYPE_INT_ARGB));
					imagesHalf.add(partHalf);
				}

				else
				{
					AtlasPart part = new AtlasPart(type + fileName, FileUtil.readImage(file));
					images.add(part);
					imagesHalf.add(part);
				}
			}
		}
		
		catch(Exception e)
		{
			// An error stops the pack, so no incomplete atlas is written.
			e.printStackTrace();
			IOException io = new IOException("Failed reading atlas parts");
			io.initCause(e);
			throw io;
		}
		
		showedError = false;
		packImages(atlasID, atlasName, images, width, height, border, out, G.getGame().getAtlases().get(atlasID).isPVR(), G.getGame().getAtlases().get(atlasID).getResizeMethod(), true);
		packImages(atlasID, atlasName, imagesHalf, width, height, border, outHalf, G.getGame().getAtlases().get(atlasID).isPVR(), G.getGame().getAtlases().get(atlasID).getResizeMethod(), false);
		showedError = false;
	}

	/**
	 * Places every part on a canvas, growing the canvas until all parts fit, then draws and saves
	 * it. imageNodes keeps the same order as images, so writeXML and the font loop pair them by
	 * index.
	 */
	public void packImages(int atlasID, String atlasName, ArrayList<AtlasPart> images, int width, int height, int border, File out, boolean usePVRTextures, int resizeMode, boolean doubleSize) throws IOException
	{
		ArrayList<AtlasPart> imageNodes = new ArrayList<AtlasPart>();
		
		int currentWidth = 32;
		int currentHeight = 32;
		
		int loopCount = 0;
		boolean texturesFit = false;

		while(!texturesFit)
		{
			texturesFit = true;
			// Each attempt starts from a fresh root node, discarding placements from the failed
			// attempt.
			AtlasPart rootNode = new AtlasPart("", 0, 0, currentWidth + border, currentHeight + border);
			imageNodes.clear();
			
			for(int i = 0; i < images.size(); i++)
			{
				AtlasPart image = images.get(i);

				AtlasPart newNode = rootNode.insertImage(image.getName(), image.getImage(), border);
				
				if(newNode == null)
				{
					texturesFit = false;
					break;
				}
				
				else
				{
					imageNodes.add(newNode);
				}
			}
			
			if(!texturesFit)
			{
				loopCount++;
				
				// Growth cycles through wider, taller, then square. From 32x32, failed attempts
				// give 64x32, 32x64, 64x64, 128x64, 64x128, 128x128 and so on.
				if((loopCount % 3) < 2)
				{
					currentWidth *= 2;
				}
				
				else
				{
					currentWidth /= 2;
					currentHeight *= 2;
				}
			}
		}
		
		// An oversize atlas is still written. The warning only shows a dialog and opens the editor
		// for this atlas.
		if(currentWidth > 2048 || currentHeight > 2048)
		{
			if(showedError == false)
			{
				showedError = true;
				
				System.out.println(currentWidth);
				System.err.println("WARNING! ATLAS SIZE IS OVER THE LIMIT! (2048x2048)");
				
				new MessageDialog("Error", "An Atlas (" + atlasName + ") exceeds 2048x2048 in size.", "Assign Actors & Tilesets to different atlases through their properties pages.");

				SW.get().getApp().getGameCenter().switchToMobileAtlas();
				SW.get().getApp().getGameCenter().getAtlasPage().switchEditor(atlasID);
			}
		}
		
		BufferedImage g = new BufferedImage(currentWidth, currentHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = g.getGraphics();
		// writeXML draws the full-size parts into this canvas before it is saved or scaled.
		writeXML(graphics, out, imageNodes, images, doubleSize, usePVRTextures);
		
		if(doubleSize && out != null)
		{
			try 
			{
				ImageIO.write(g, "PNG", out);
			}
			
			catch (IOException e) 
			{
				e.printStackTrace();
				IOException io = new IOException("Failed writing image");
				io.initCause(e);
				throw io;
			} 
		}
		else
		{
			// The half pass shrinks the whole canvas with the chosen resize method, e.g. 256x128
			// becomes 128x64.
			g = GraphicsUtilities.createThumbnail(g, currentWidth / 2, currentHeight / 2, resizeMode);
			
			Graphics2D graphics2D = g.createGraphics();
			for(int i = 0; i < imageNodes.size(); i++)
			{
				AtlasPart node = imageNodes.get(i);
				AtlasPart sourceImage = images.get(i);
				
				// Font parts are named font plus the id, so substring(4) gives e.g. 12.png and id
				// 12. The scaled placeholder region is cleared to transparent, then the font image
				// from the game's ios folder is drawn at the halved position, but only for fonts
				// assigned to this atlas.
				if(sourceImage.getName().contains("font"))
				{
					String fontID = sourceImage.getName().substring(4);
					int fid = Integer.parseInt(fontID.split("\\.")[0]);
					EditableFont font = (EditableFont) G.getGame().getResource(fid);
					
					if(font.getAtlasID() == atlasID)
					{
						String loc = Locations.getGameDirectory(G.getGame()) + "/ios/font" + fontID;
						
						graphics2D.setBackground(new Color(255, 255, 255, 0));
						graphics2D.clearRect(node.getX() / 2, node.getY() / 2, node.getWidth() / 2, node.getHeight() / 2);

						graphics2D.drawImage(ImageIO.read(new File(loc)), node.getX() / 2, node.getY() / 2, null);
					}
				}
			}
			graphics2D.dispose();
			
			try 
			{
				ImageIO.write(g, "PNG", out);
			}
			
			catch (IOException e) 
			{
				e.printStackTrace();
				IOException io = new IOException("Failed writing image");
				io.initCause(e);
				throw io;
			} 
		}
		
	}

	/**
	 * Writes one s element per placed part, giving its name without .png and its position and
	 * size, and draws each part onto g at its full-resolution position. With doubleRes false, the
	 * XML values are halved by integer division, e.g. x 37 becomes 18, to match the scaled canvas.
	 * When out is null no XML is written, but the parts are still drawn.
	 */
	public void writeXML(Graphics g, File out, ArrayList<AtlasPart> imageNodes, ArrayList<AtlasPart> images, boolean doubleRes, boolean usePVRTextures) throws IOException
	{
		PrintStream pout = null;
		
		String aID = "" + atlasID;
		
		if(atlasID == -1)
		{
			aID = "";
		}
		
		try
		{
			if(out != null)
			{
				// The XML sits next to the output image. The root element names the texture as
				// atlas plus the id, with @2x and a .pvr or .png extension chosen by the flags.
				File xml = new File(out.getParentFile(), "atlas.xml");
				
				if(doubleRes)
				{
					xml = new File(out.getParentFile(), "atlas@2x.xml");
				}
				
				pout = new PrintStream(new FileOutputStream(xml));
				
				if(usePVRTextures)
				{
					if(doubleRes)
					{
						pout.println("<t p=\"atlas" + aID + "@2x.pvr" + "\">");	
					}
					
					else
					{
						pout.println("<t p=\"atlas" + aID + ".pvr" + "\">");	
					}
				}

				else
				{
					if(doubleRes)
					{
						pout.println("<t p=\"atlas" + aID + "@2x.png" + "\">");	
					} 
					
					else
					{
						pout.println("<t p=\"atlas" + aID + ".png" + "\">");
					}
				}
			}

			for(int i = 0; i < imageNodes.size(); i++)
			{
				AtlasPart current = imageNodes.get(i);
				int x = current.getX();
				int y = current.getY();
				
				if(out != null)
				{
					if(doubleRes)
					{
						pout.print("\t<s ");
				
						pout.print("n=\"" + images.get(i).getName().substring(0, images.get(i).getName().length() - ".png".length()) + "\" ");
						pout.print("x=\"" + x + "\" ");
						pout.print("y=\"" + y + "\" ");
						pout.print("w=\"" + images.get(i).getImage().getWidth() + "\" ");
						pout.print("h=\"" + images.get(i).getImage().getHeight() + "\" ");
						
						pout.println("/>");
					}
					
					else
					{
						pout.print("\t<s ");
				
						pout.print("n=\"" + images.get(i).getName().substring(0, images.get(i).getName().length() - ".png".length()) + "\" ");
						pout.print("x=\"" + (x / 2) + "\" ");
						pout.print("y=\"" + (y / 2) + "\" ");
						pout.print("w=\"" + (images.get(i).getImage().getWidth() / 2) + "\" ");
						pout.print("h=\"" + (images.get(i).getImage().getHeight() / 2) + "\" ");
						
						pout.println("/>");
					}
				}
				
				// The image drawn is the node's image from insertImage, placed at the same
				// coordinates written above.
				g.drawImage(current.getImage(), x, y, null);
			}

			// The half pass leaves g undisposed here. packImages then draws through a new
			// Graphics2D on the scaled image.
			if(doubleRes)
			{
				g.dispose();
			}

			if(out != null)
			{
				pout.println("</t>");
				pout.close();
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure while writing or drawing is rethrown as an IOException with the cause
			// attached.
			IOException io = new IOException("Failed writing image XML");
			io.initCause(e);
			throw io;
		}
	}
}
