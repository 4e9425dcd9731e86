/*
 * Wraps the tile grid with a lettered column header above and a numbered row header to its left,
 * and runs column and row edits on the tileset. Each header cell owns a popup menu. Opening the
 * menu stores that cell's index in actionValue, and the chosen action applies the matching add,
 * delete or duplicate operation at that index. Every edit then calls refresh, which rebuilds the
 * headers and grid, updates which delete actions are enabled, marks the document dirty and
 * rewrites the summary labels. The actions must be created before the header panels, because
 * building each header cell mounts those actions into its menu.
 */
package callera.sw.editors.tileset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import callera.sw.actions.Actions;
import callera.sw.actions.SAction;
import callera.sw.app.doc.CalleraDoc;
import callera.sw.data.EditableTileset;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Fonts;
import callera.sw.util.MenuHelper;

public class TileGridContainer extends JPanel implements ActionListener
{
    private static LanguagePack lang = LanguagePack.get();

    private SAction addColBefore;
    private SAction addColAfter;
    private SAction deleteCol;
    private SAction duplicateCol;
    private SAction addRowBefore;
    private SAction addRowAfter;
    private SAction deleteRow;
    private SAction duplicateRow;

    private TilesetPage page;
    private TilesetTab tab;

    private EditableTileset workingModel;
    private ColumnPanel colPanel;
    private RowPanel rowPanel;
    private TileGrid dataPanel;

    /**
     * Holds the column or row index of the most recently opened header popup; it is -1 until a
     * popup opens.
     */
    private int actionValue = -1;

    public TileGridContainer(TilesetPage page, TilesetTab tab, EditableTileset tileset)
    {
        this.page = page;
        this.tab = tab;

        workingModel = tileset;
        // Runs before the panels are built, because the RolloverLabel constructors add these
        // action fields to their menus.
        initActions();

        setLayout(new BorderLayout());
        setBackground(Theme.EDITOR_BG_COLOR);

        add(createColumnPanel(), BorderLayout.NORTH);
        add(createDataPanel(), BorderLayout.CENTER);
        add(createRowPanel(), BorderLayout.WEST);

        // All three panels now exist, which this refresh needs, since it calls refresh on each of
        // them.
        refresh();
    }

    /**
     * Each action is a copy of the shared registered action, so setting this container as its
     * listener affects only this editor.
     */
    public void initActions()
    {
        addColBefore = Actions.getAction("tset.col.add.before").getCopy();
        addColAfter = Actions.getAction("tset.col.add.after").getCopy();
        deleteCol = Actions.getAction("tset.col.delete").getCopy();
        duplicateCol = Actions.getAction("tset.col.duplicate").getCopy();

        addColBefore.setListener(this);
        addColAfter.setListener(this);
        deleteCol.setListener(this);
        duplicateCol.setListener(this);

        addRowBefore = Actions.getAction("tset.row.add.before").getCopy();
        addRowAfter = Actions.getAction("tset.row.add.after").getCopy();
        deleteRow = Actions.getAction("tset.row.delete").getCopy();
        duplicateRow = Actions.getAction("tset.row.duplicate").getCopy();

        addRowBefore.setListener(this);
        addRowAfter.setListener(this);
        deleteRow.setListener(this);
        duplicateRow.setListener(this);
    }

    /**
     * Dispatches on the action command compared with the localized label for each key, so a
     * command only matches if it equals the text the language pack returns. Each branch edits the
     * tileset at actionValue, rebuilds the view and marks the tileset for writing.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String msg = e.getActionCommand();

        if(msg.equals(lang.get("tset.col.add.before")))
        {
            workingModel.addColumnBefore(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
        else if(msg.equals(lang.get("tset.col.add.after")))
        {
            workingModel.addColumnAfter(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
        else if(msg.equals(lang.get("tset.row.add.before")))
        {
            workingModel.addRowBefore(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
        else if(msg.equals(lang.get("tset.row.add.after")))
        {
            workingModel.addRowAfter(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
        else if(msg.equals(lang.get("tset.col.delete")))
        {
            workingModel.removeColumn(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
        else if(msg.equals(lang.get("tset.row.delete")))
        {
            workingModel.removeRow(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
        else if(msg.equals(lang.get("tset.col.duplicate")))
        {
            workingModel.copyColumn(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
        else if(msg.equals(lang.get("tset.row.duplicate")))
        {
            workingModel.copyRow(actionValue);
            refresh();
            workingModel.markAsMustWrite();
        }
    }

    public void setDirty()
    {
        tab.getDocument().markAsDirty();
    }

    public EditableTileset getWorkingModel()
    {
        return workingModel;
    }

    public CalleraDoc getDocument()
    {
        return tab.getDocument();
    }

    public ColumnPanel createColumnPanel()
    {
        return colPanel = new ColumnPanel();
    }

    public RowPanel createRowPanel()
    {
        return rowPanel = new RowPanel();
    }

    public TileGrid createDataPanel()
    {
        return dataPanel = new TileGrid(page, workingModel);
    }

    /**
     * The panels are refreshed before revalidate because their preferred sizes may have changed.
     * The summary labels show the tile count, the rows by columns, and the tile width and height.
     */
    public void refresh()
    {
        colPanel.refresh();
        rowPanel.refresh();
        dataPanel.refresh();

        revalidate();
        repaint();

        refreshActions();

        setDirty();

        page.setLabelText(
            lang.get("tset.details1", new String [] {(workingModel.getTiles().size() + "")}),
            lang.get("tset.details2", new String [] {(workingModel.getFramesDown() + ""), (workingModel.getFramesAcross() + "")}),
            lang.get("tset.details3", new String [] {(workingModel.getTileWidth() + ""), (workingModel.getTileHeight() + "")}));
    }

    /**
     * Deleting is disabled once only one column or row remains, so these menus cannot shrink the
     * grid to zero along either axis.
     */
    public void refreshActions()
    {
        if (workingModel.getFramesAcross() <= 1)
        {
            deleteCol.setEnabled(false);
        }

        else
        {
            deleteCol.setEnabled(true);
        }

        if (workingModel.getFramesDown() <= 1)
        {
            deleteRow.setEnabled(false);
        }

        else
        {
            deleteRow.setEnabled(true);
        }
    }

    class ColumnPanel extends JPanel
    {
        public ColumnPanel()
        {
            refresh();
        }

        /**
         * removeAll clears the previous labels, so repeated refreshes rebuild the header instead
         * of appending to it.
         */
        public void refresh()
        {
            removeAll();

            setBackground(Theme.BG_COLOR);
            setLayout(new GridLayout(1, 0));
            setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Theme.LIGHT_BG_COLOR));

            // A blank corner cell with index -1 sits above the row header so the letters line up
            // with the grid columns. The -1 index means it gets no hover or popup listeners.
            add(createEntry("", -1));

            for(int i = 0; i < workingModel.getFramesAcross(); i++)
            {
                // Letters come from character 65 upward: column 0 is A and column 2 is C.
                char c = (char) (65 + i);
                add(createEntry(c + "", i));
            }

            // The width allows one extra tile for the corner cell plus 1 pixel for the left
            // border. For example, 4 columns of 16 pixels give 81.
            Dimension d = new Dimension
            (
                (workingModel.getTileWidth() * (workingModel.getFramesAcross() + 1)) + 1,
                (workingModel.getTileHeight() + 1)
            );

            setPreferredSize(d);
            setMinimumSize(d);
            setMaximumSize(d);
        }

        /**
         * Every header cell is fixed to one tile's size so it lines up with a grid cell.
         */
        public JLabel createEntry(String s, int i)
        {
            JLabel l = new RolloverLabel(s, true, i);
            l.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 1, Theme.LIGHT_BG_COLOR));
            l.setForeground(Theme.TEXT_COLOR.darker().darker());
            l.setHorizontalTextPosition(SwingConstants.CENTER);
            l.setHorizontalAlignment(SwingConstants.CENTER);
            l.setFont(Fonts.getNormalFont());

            Dimension d = new Dimension(workingModel.getTileWidth(), workingModel.getTileHeight());
            l.setPreferredSize(d);
            l.setMinimumSize(d);
            l.setMaximumSize(d);

            return l;
        }
    }

    class RowPanel extends JPanel
    {
        public RowPanel()
        {
            refresh();
        }

        /**
         * Rows are labeled from 1, and the single-column grid stacks one tile-sized cell per row
         * beside the tile grid.
         */
        public void refresh()
        {
            removeAll();

            setBackground(Theme.BG_COLOR);
            setLayout(new GridLayout(0, 1));
            setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.LIGHT_BG_COLOR));

            for(int i = 0; i < workingModel.getFramesDown(); i++)
            {
                add(createEntry((i + 1) + "", i));
            }
        }

        public JLabel createEntry(String s, int i)
        {
            JLabel l = new RolloverLabel(s, false, i);
            l.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Theme.LIGHT_BG_COLOR));
            l.setForeground(Theme.TEXT_COLOR.darker().darker());
            l.setHorizontalTextPosition(SwingConstants.CENTER);
            l.setHorizontalAlignment(SwingConstants.CENTER);
            l.setFont(Fonts.getNormalFont());

            Dimension d = new Dimension(workingModel.getTileWidth(), workingModel.getTileHeight());
            l.setPreferredSize(d);
            l.setMinimumSize(d);
            l.setMaximumSize(d);

            return l;
        }
    }

    /**
     * A header cell that highlights while hovered or while its popup is open, and carries the
     * column or row menu for its index.
     */
    class RolloverLabel extends JLabel
    {
        private boolean mouseOver = false;
        private boolean popupShowing = false;

        public RolloverLabel(String s, boolean isCol, int val)
        {
            super(s);

            // Only real columns and rows (val >= 0) get hover highlighting; the corner cell stays
            // plain.
            if(val >= 0)
            {
                addMouseListener(new MouseAdapter()
                {
                    public void mouseEntered(MouseEvent e)
                    {
                        mouseOver = true;
                        repaint();
                    }

                    public void mouseExited(MouseEvent e)
                    {
                        mouseOver = false;
                        repaint();
                    }
                });
            }

            final JLabel self = this;

            final JPopupMenu popup = new JPopupMenu();
            popup.addPopupMenuListener(new PopupMenuListener()
            {
                // Recording the index as the menu opens is what tells actionPerformed which column
                // or row the chosen item applies to.
                public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                {
                    actionValue = val;
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {
                    popupShowing = false;
                    repaint();
                }

                public void popupMenuCanceled(PopupMenuEvent e)
                {
                    popupShowing = false;
                    repaint();
                }
            });

            // The popup is built even for the corner cell, but that cell never gets a listener to
            // show it.
            if(isCol)
            {
                mountColumnMenu(popup);
            }

            else
            {
                mountRowMenu(popup);
            }

            if(val >= 0)
            {
                // Any mouse button press opens the menu at the click point; popupShowing keeps the
                // highlight until the menu closes or is cancelled.
                class PopupListener extends MouseAdapter
                {
                    @Override
                    public void mousePressed(MouseEvent e)
                    {
                        popupShowing = true;
                        popup.show(self, e.getX(), e.getY());
                    }
                }

                addMouseListener(new PopupListener());
            }
        }

        public void mountColumnMenu(JPopupMenu editMenu)
        {
            JMenuItem item;

            editMenu.add(item = MenuHelper.createMenuItem(addColBefore));
            editMenu.add(item = MenuHelper.createMenuItem(addColAfter));
            editMenu.addSeparator();
            editMenu.add(item = MenuHelper.createMenuItem(deleteCol));
            editMenu.addSeparator();
            editMenu.add(item = MenuHelper.createMenuItem(duplicateCol));
        }

        public void mountRowMenu(JPopupMenu editMenu)
        {
            JMenuItem item;

            editMenu.add(item = MenuHelper.createMenuItem(addRowBefore));
            editMenu.add(item = MenuHelper.createMenuItem(addRowAfter));
            editMenu.addSeparator();
            editMenu.add(item = MenuHelper.createMenuItem(deleteRow));
            editMenu.addSeparator();
            editMenu.add(item = MenuHelper.createMenuItem(duplicateRow));
        }

        /**
         * The gradient is painted on a copy of the graphics, which is then disposed so the paint
         * setting does not leak. The foreground is swapped only while the text is drawn and
         * restored afterwards, so the label's stored color is unchanged.
         */
        public void paintComponent(Graphics g)
        {
            if(mouseOver || popupShowing)
            {
                Graphics2D g2d = (Graphics2D) g.create();
                GradientPaint p = new GradientPaint(0, 0, Theme.BUTTON_BAR_START, 0, getHeight(), Theme.BUTTON_BAR_END, true);
                g2d.setPaint(p);
                g2d.fillRect(0, 0, getWidth(), getHeight());
                g2d.dispose();

                Color c = getForeground();
                setForeground(Theme.BG_COLOR.darker());
                super.paintComponent(g);
                setForeground(c);
            }

            else
            {
                super.paintComponent(g);
            }
        }
    }
}
