/*
 * Builds a Swing tree of the time zones from TimeZone.getAvailableIDs. The zones are grouped
 * either by the "/"-separated parts of each ID or by whole-hour raw offset. A static block loads
 * the message bundle, the label of the group for IDs without "/", and the group and leaf icons
 * once for the class. The constructor checks the sort mode and registers a selection listener that
 * caches the chosen TimeZoneInfo. It then builds nested TreeMaps with createMapByID or
 * createMapByOffset, turns them into nodes with createNodes, and selects the JVM default zone. The
 * cell renderer reads this tree's locale to label leaves.
 */
package com.wm.g11n.ui;

import com.wm.g11n.util.wmResourceBundleLoader;

import java.awt.Component;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TimeZoneTree extends JTree
{
	private DefaultMutableTreeNode top = new DefaultMutableTreeNode("");

    private DefaultTreeModel model;

    private static ImageIcon myLeaf;
    private static ImageIcon myOpen;
    private static ImageIcon myClosed;
  
    private static final TimeZoneInfo otherKey;

    private TimeZoneInfo selected;

    private static ResourceBundle bundle;
  
    private Locale locale;
  
    static
    {
        try
        {
            bundle = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.CalendarPanelMessages");
        }
        catch (MissingResourceException mre)
        {
            mre.fillInStackTrace();
            throw mre;
        }  
        // Created with no zone, so it acts as a group label. createMapByID files every ID that has
        // no "/" under it.
        otherKey = new TimeZoneInfo(bundle.getString("timeZoneTree.OtherKey"), null);

        // The icon path comes from the bundle and is looked up through the system class loader. If
        // it is not found, the icon stays null and matching cells show no icon.
        URL url = ClassLoader.getSystemResource(bundle.getString("std_timezone_group_icon"));		
	
        if (url != null)
        {
            myOpen = new ImageIcon(url);
            // Open and closed groups share one icon.
            myClosed = myOpen;
        }
        else
        {
            myOpen = null;
            myClosed = null;
        }

        URL url2 = ClassLoader.getSystemResource(bundle.getString("std_datetime_icon"));		
  
        if (url2 != null)
            myLeaf = new ImageIcon(url2);
        else 
            myLeaf = null;}
  
        public static final int SORT_BY_ID = 1;
        public static final int SORT_BY_OFFSET = 2;
        /**
         * Holds SORT_BY_ID or SORT_BY_OFFSET; createNodes chooses the map builder from it.
         */
        private int sort;
  
        public TimeZoneTree(int sort)
        {
            this(sort, Locale.getDefault());
        }
  
        public TimeZoneTree(int sort, Locale loc)
        {
            // Registration is needed for the tooltips set by TimeZoneCellRenderer to appear.
            ToolTipManager.sharedInstance().registerComponent(this);
            
            // Any other value throws before a listener is added or any node is built.
            switch(sort)
            {
                case SORT_BY_ID:
                case SORT_BY_OFFSET:
                    this.sort = sort;
                    break;
                default:
                    throw(new IllegalArgumentException());
            }

            // Caches the selected node's TimeZoneInfo so getSelected can still answer when no path
            // is selected. A group node caches an info whose zone is null.
            addTreeSelectionListener(new TreeSelectionListener()
	{
	    public void valueChanged(TreeSelectionEvent e)
	    {
	        TimeZoneTree source = (TimeZoneTree)e.getSource();
	        TreePath selPath = e.getNewLeadSelectionPath();
	        if (selPath == null)
		{
		    return;
		}
		
	        DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
	        if (selNode == null)
		{
		    return;
		}
		
	        source.selected = (TimeZoneInfo)selNode.getUserObject();
	    }
	});

	// Runs before the model exists, so setLocale skips the reload.
	setLocale(loc);

	// Depends on sort, which must already be set by the switch above.
	createNodes(top);
	model = new DefaultTreeModel(top);
	this.setModel(model);
	this.setEditable(false);
	// The hidden root's empty label is never drawn, so the groups appear as top-level rows with
	// expand handles.
	this.setRootVisible(false);
	this.setShowsRootHandles(true);
	this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
	this.setCellRenderer(new TimeZoneCellRenderer(this));

	setSelected(TimeZone.getDefault());
	this.revalidate();
    }
  
    public void setLocale(Locale loc)
    {
	super.setLocale(loc);
	locale = loc;
	// The reload redraws the nodes so the renderer picks up the new locale.
	if (model != null)
	    model.reload();
    }
  
    public Locale getLocale()
    {
	return locale;
    }
  
    public TimeZone getSelected()
    {
	TreePath selPath = getSelectionPath();
	// With nothing selected, returns the zone cached by the listener, or null if nothing was ever
	// selected.
	if (selPath == null)
	    return selected == null ? null : selected.getTimeZone();
	
	DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
	if (selNode == null)
	    return selected.getTimeZone();

	// For a group node this returns null, because group infos are created without a zone.
	selected = (TimeZoneInfo)selNode.getUserObject();
	return selected.getTimeZone();
    }
  
    public boolean setSelected(TimeZone tz)
    {
	if (tz == null)
	    return false;
	// Searches breadth-first and compares only nodes whose allowsChildren is false, which
	// createNodes sets on leaves; the first leaf whose ID matches wins.
	Enumeration nodes = ((DefaultMutableTreeNode)getModel().getRoot()).breadthFirstEnumeration();
	while (nodes.hasMoreElements()) 
	{
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
	    if (node.getAllowsChildren() != true && 
		((TimeZoneInfo)node.getUserObject()).getTimeZone().getID().equals(tz.getID()))
	    {
		TreePath selPath = new TreePath(node.getPath());
		// Expands the parents and scrolls before selecting; the selection fires the listener,
		// which updates the cached value.
		makeVisible(selPath);
		scrollPathToVisible(selPath);	
		revalidate(); 
		getSelectionModel().setSelectionPath(selPath);
		return true;
	    }
	}
	return false;
    }

    /**
     * Splits each ID on "/". One token goes under otherKey, two tokens give a group and a leaf,
     * and three or more give a group, a middle node and a leaf. For example,
     * "America/Argentina/Buenos_Aires" becomes America > Argentina > Buenos_Aires. Merging relies
     * on the TreeMap finding an existing key under TimeZoneInfo's ordering.
     */
    private Map createMapByID()
    {
	String[] ids = TimeZone.getAvailableIDs();
	StringTokenizer st;

	Map currentMap;
	Map topMap = new TreeMap();

	for (int i = 0; i < ids.length; i++)
	{

	    st = new StringTokenizer(ids[i], "/");
	    if (st.countTokens() < 2)
	    {
		if (!topMap.containsKey(otherKey))
		{
		    topMap.put(otherKey, (new TreeMap()));
		}
		((TreeMap)(topMap.get(otherKey))).put(new TimeZoneInfo(st.nextToken(), 
								       TimeZone.getTimeZone(ids[i])), 
		    ids[i]);
	    }
	    else if (st.countTokens()==2)
	    {
		TimeZoneInfo key = new TimeZoneInfo(st.nextToken(), null);
		if (!topMap.containsKey(key))
		{
		    topMap.put(key, (new TreeMap()));
		}
		((TreeMap)(topMap.get(key))).put(new TimeZoneInfo(st.nextToken(), 
								  TimeZone.getTimeZone(ids[i])), 
		    ids[i]);
	    }
	    else
	    {
		// Any token after the third is not used.
		TimeZoneInfo key = new TimeZoneInfo(st.nextToken(), null);
		if (!topMap.containsKey(key))
		{
		    topMap.put(key, (new TreeMap()));
		}
		currentMap = (TreeMap)(topMap.get(key));
	
		key = new TimeZoneInfo(st.nextToken(), null);
		if (!currentMap.containsKey(key))
		{
		    currentMap.put(key, (new TreeMap()));
		}
		((TreeMap)(currentMap.get(key))).put(new TimeZoneInfo(st.nextToken(), 
								      TimeZone.getTimeZone(ids[i])),
		    ids[i]);
	    }
	}
	return topMap;
    }

    private Map createMapByOffset()
    {
	String[] ids = TimeZone.getAvailableIDs();

	Map topMap;

	TimeZoneInfo[] keys = new TimeZoneInfo[28];
	String name;

	// Build the top level of the tree: one group per whole-hour raw offset
	// from GMT-12 to GMT+14, named "GMT+/-HH:00" and created without a time zone.
	topMap=new TreeMap();
	TreeMap currentMap;
	for (int i=-12; i < 15; i++)
	{
	    name = "GMT";
	    // The pattern "+00;-00" pads the hour and adds a sign: i=-5 gives "GMT-05:00", and 0 gives
	    // "GMT+00:00".
	    name = MessageFormat.format("GMT{0,number,+00;-00}:00", new Integer(i));
	    keys[12+i] = new TimeZoneInfo(name, null);
	    currentMap = new TreeMap();
	    topMap.put(keys[12+i], currentMap);
	}

	// Build the tree.
	for (int i = 0; i < ids.length; i++)
	{
	    // Integer division truncates toward zero. A +5:30 zone (19800000 ms) gives 5 and lands in
	    // GMT+05:00; a -3:30 zone gives -3 and lands in GMT-03:00.
	    currentMap = (TreeMap)topMap.get(keys[12+(TimeZone.getTimeZone(ids[i]).getRawOffset()/3600000)]);
	    if (currentMap!=null)
	    {
		// Offset leaves are named by the full ID, not a city token.
		currentMap.put(new TimeZoneInfo(ids[i], TimeZone.getTimeZone(ids[i])),
		    ids[i]);
	    }
	}
	return topMap;
    }

    /**
     * Each top-level key becomes a group node. Within a group, a TreeMap value becomes a middle
     * node with one leaf per key. An ID-string value becomes a leaf directly under the group, as
     * with "Europe/Paris" or any offset-mode zone.
     */
    private void createNodes(DefaultMutableTreeNode top) 
    {
	DefaultMutableTreeNode groupNode;
	DefaultMutableTreeNode middleNode;
	DefaultMutableTreeNode leafNode;

	TimeZoneInfo groupKey;
	Map middleMap;
	Map currentMap;
	TimeZoneInfo middleKey;

	Map topMap;

	switch (sort)
	{
	    case SORT_BY_ID:
		topMap = createMapByID();
		break;
	    case SORT_BY_OFFSET:
		topMap = createMapByOffset();
		break;
	    default:
		throw(new IllegalArgumentException());
	}

	for (Iterator itr = topMap.keySet().iterator(); itr.hasNext();)
	{
	    groupKey = (TimeZoneInfo)itr.next();
	    groupNode = new DefaultMutableTreeNode(groupKey);
	    top.add(groupNode);
	
	    middleMap = topMap.get(groupKey) instanceof TreeMap ? (TreeMap)topMap.get(groupKey) : null;
	    if (middleMap != null)
	    {
		for (Iterator itr2 = middleMap.keySet().iterator(); itr2.hasNext();)
		{
		    middleKey = (TimeZoneInfo)itr2.next();
		
		    currentMap = middleMap.get(middleKey) instanceof TreeMap ? (TreeMap)middleMap.get(middleKey) : null;
		    if (currentMap != null)
		    {
			middleNode = new DefaultMutableTreeNode(middleKey);
			groupNode.add(middleNode);
			
			for (Iterator itr3 = ((TreeMap)middleMap.get(middleKey)).keySet().iterator(); itr3.hasNext();)
			{
			    TimeZoneInfo leafKey = (TimeZoneInfo)itr3.next();
			    leafNode = new DefaultMutableTreeNode(leafKey);
			    middleNode.add(leafNode);
			    // Marks the node as a zone so that setSelected can match it.
			    leafNode.setAllowsChildren(false);

			}
		    }
		    else
		    {
			middleNode = new DefaultMutableTreeNode(middleKey);
			groupNode.add(middleNode);
			middleNode.setAllowsChildren(false);
		    }
		}
	    }
	    else
	    {
		leafNode = new DefaultMutableTreeNode((TimeZoneInfo)topMap.get(groupKey));
		groupNode.add(leafNode);
	    }
	}
    }
  
    /**
     * Labels leaves with the zone's display string for the tree's locale and gives them its
     * display name as a tooltip. Group nodes keep the default text from their user object's
     * toString.
     */
    public static class TimeZoneCellRenderer extends DefaultTreeCellRenderer
    {
	private final TimeZoneTree timeZoneTree;
	public TimeZoneCellRenderer(TimeZoneTree timeZoneTree)
	{
	    this.timeZoneTree = timeZoneTree;
	    setLeafIcon(myLeaf);
	    setClosedIcon(myClosed);
	    setOpenIcon(myOpen);
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value,
					boolean sel,
					boolean expanded,
					boolean leaf, int row,
					boolean hasFocus) {
	    // The super call applies the selection colours and default text; the leaf branch then
	    // replaces the text.
	    super.getTreeCellRendererComponent(tree, value, sel,
	            expanded, leaf, row, hasFocus);

	    // Here leaf is JTree's view of the node (no children), not the allowsChildren flag.
	    if (leaf==true)
	    {
		TimeZoneInfo tzInfo = (TimeZoneInfo)((DefaultMutableTreeNode)value).getUserObject();
		setText(tzInfo.getDisplayString(timeZoneTree.getLocale()));
		setToolTipText(tzInfo.getDisplayName(timeZoneTree.getLocale()));				
		setIcon(myLeaf);
	    }
	    else
	    {
		// Cleared because one renderer component is reused for every cell and would otherwise keep
		// a leaf's tooltip.
		setToolTipText(null);
		if (expanded)
		    setIcon(myOpen);
		else
		    setIcon(myClosed);
	    }
	    return this;
        }
    }
}
