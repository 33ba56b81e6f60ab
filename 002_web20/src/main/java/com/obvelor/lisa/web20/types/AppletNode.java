package com.obvelor.lisa.web20.types;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recreates an Applet component hierarchy at a specific state
 * and has support for searching and walking the component hierarchy.
 */
public class AppletNode {
	
	/**
	 * Matches component name with ordinal value.
	 */
	private static final Pattern s_byOrdinal = Pattern.compile("([^/]+)\\[(\\d+)\\]");
	
	/**
	 * Matches component name with specific method.
	 */
	private static final Pattern s_byMethod = Pattern.compile("([^/]+)\\[(\\w+)\\(\\)='([^']*)'\\]");
	
	/**
	 * XML namespace declaration used on the root AppletNode element.
	 */
	private static final String s_namespace = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"";
	
	/**
	 * Maps an integer id to a component instance.
	 */
	private static final Map<Integer, Object> s_byId = new HashMap<Integer, Object>();

	private String ComponentClass = "";
	private String Text = "";
	private String Title = "";
	private String Img = "";
	
	private int X = 0;
	private int Y = 0;
	private int W = 0;
	private int H = 0;
	
	private boolean Visible = true;
	
	/**
	 * Id used as the key into the static component map.
	 */
	private int TempId = 0;
	
	/**
	 * All components have a parent except for the root.
	 */
	private AppletNode Parent;
	
	/**
	 * Child components.
	 */
	private List<AppletNode> Children;
	
	/**
	 * Allows us to cache component instances by their integer id.
	 * @param id int
	 * @return Object
	 */
	public static Object getComponentById(int id) {
		return s_byId.get(id);
	}
	
	
	/**
	 * Allows us to cache component instances by their integer id.
	 * @param id int
	 * @param o Object
	 */
	public static void setComponentById(int id, Object o) {
		s_byId.put(id, o);
	}
	
	
	/**
	 * Temporary id of the component.
	 * @return int
	 */
	public int getTempId() {
		return TempId;
	}
	public void setTempId(int tempId) {
		TempId = tempId;
	}
	
	
	/**
	 * The class name of the captured component.
	 * @return String
	 */
	public String getComponentClass() {
		return ComponentClass;
	}
	public void setComponentClass(String componentClass) {
		ComponentClass = componentClass;
	}
	
	
	/**
	 * Returns the textual property for the component if available.
	 * @return String
	 */
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	
	
	/**
	 * Returns the title or name of the component if available.
	 * @return String
	 */
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	
	
	/**
	 * Image of the component (if any).
	 * @return String
	 */
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	
	
	/**
	 * The x coordinate of the component.
	 * @return int
	 */
	public int getX() {
		return X;
	}
	public void setX(int x) {
		X = x;
	}
	
	
	/**
	 * The y coordinate of the component.
	 * @return the y coordinate of the component.
	 */
	public int getY() {
		return Y;
	}
	public void setY(int y) {
		Y = y;
	}
	
	
	/**
	 * The width of the component.
	 * @return the width of the component.
	 */
	public int getW() {
		return W;
	}
	public void setW(int w) {
		W = w;
	}
	
	
	/**
	 * The height of the component.
	 * @return the height of the component.
	 */
	public int getH() {
		return H;
	}
	public void setH(int h) {
		H = h;
	}
	
	
	/**
	 * Returns the visible state of the component.
	 * @return boolean
	 */
	public boolean isVisible() {
		return Visible;
	}
	public void setVisible(boolean visible) {
		Visible = visible;
	}
	
	
	/**
	 * Returns the containing parent component if any.
	 * @return AppletNode
	 */
	public AppletNode getParent() {
		return Parent;
	}
	public void setParent(AppletNode parent) {
		Parent = parent;
	}
	
	
	/**
	 * Returns a list of AppletNodes that represent components.
	 * @return List
	 */
	public List getChildren() {
		return Children;
	}
	public void setChildren(List<AppletNode> children) {
		Children = children;
	}
	
	
	/**
	 * Uses XStream to deserialize XML back into an Object graph.
	 * @return the Component tree re-created from the XML representation.
	 */
	public AppletNode fromXML(String xml) {
		// Only AppletNode, String, List types, primitives and null are allowed, so XML naming any
		// other type fails to load.
		XStream xs = new XStream();
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.allowTypes(new Class[] { AppletNode.class, String.class });
		xs.allowTypeHierarchy(List.class);
		xs.alias("AppletNode", AppletNode.class);
		// The namespace attributes added by toXML are stripped so the alias still matches the root
		// element.
		xml = xml.replaceAll("<AppletNode "+s_namespace+">", "<AppletNode>");
		return (AppletNode)xs.fromXML(xml);
	}


	/**
	 * Uses XStream to convert this Object graph to XML.
	 * @return this serialized into XML format.
	 */
	public String toXML() {
		XStream xs = new XStream();
		xs.alias("AppletNode", AppletNode.class);
		// Every "<AppletNode>" tag is rewritten, nested ones included, and fromXML strips them all
		// in the same way.
		return xs.toXML(this).replaceAll("<AppletNode>", "<AppletNode "+s_namespace+">");
	}


	/**
	 * Given an XPath expression, return the matching node.
	 * @param xpath String
	 * @return AppletNode
	 */
	public AppletNode selectSingleElement(String xpath) {
		// Paths are absolute, e.g. "/Frame/Panel[2]/JButton[getText()='OK']": split gives "" then
		// "Frame", so index 1 must match this node's class.
		AppletNode ret = this;
		String[] subPaths = xpath.split("/");
		
		// If we don't have at least 1 element in the xpath array
		// then we have an error
		if( subPaths.length < 2 ) return null;
		
		// If our current node doesn't match what the xpath starts
		// with then we have an error
		if( !this.ComponentClass.equals(subPaths[1]) ) return null;

		// Walk over the xpath elements starting from one level down the
		// tree because the element at index 1 matches the current node
		for( int i=2;i<subPaths.length;i++ ) {
			String subPath = subPaths[i];
			
			int ordinal = 0;
			String name = null;
			String text = null;
			
			Matcher m = s_byOrdinal.matcher(subPath);
			if( m.matches() ) {
				subPath = m.group(1);
				// Converts the 1-based ordinal to the 0-based index counted below; "Panel[2]"
				// selects index 1.
				ordinal = Integer.parseInt(m.group(2))-1;
			} else {
				m = s_byMethod.matcher(subPath);
				if( m.matches() ) {
					subPath = m.group(1);
					// -1 never equals index, so a method match relies only on the name or text
					// comparison.
					ordinal = -1;
					// getName is compared with the child's Title field, not a name field.
					if( m.group(2).equals("getName") ) name = m.group(3);
					if( m.group(2).equals("getText") ) text = m.group(3);
				}
			}
			
			// Children must be non-null on every node along the path, or this throws.
			AppletNode[] children = ret.Children.toArray(new AppletNode[ret.Children.size()]);
			int index = 0;
			boolean foundExact = false;
			boolean foundApproximate = false;
			// Without an exact hit, ret is left on the last child of the right class, so the walk
			// goes on from an approximate match.
			for( AppletNode child : children ) {
				if( child.ComponentClass.equals(subPath) ) {
					ret = child;
					if( index == ordinal ) {
						// Exact match
						foundExact = true;
						break;
					} else if( name != null && name.equals(ret.Title) ) {
						foundExact = true;
						break;
					} else if( text != null && text.equals(ret.Text) ) {
						foundExact = true;
						break;
					} else {
						// Approximate match
						foundApproximate = true;
					}
					// Counts only children whose class matches the step, so ordinals are per
					// class.
					index++;
				}
			}
			// Fails only when no child has the step's class at all.
			if( !foundExact && !foundApproximate ) return null;
		}
		
		return ret;
	}
}
