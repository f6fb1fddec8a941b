/*
 * Reads a menu configuration XML stream into a RoleConfig that holds the menus, tab lists and
 * fragment lists for one role. parse opens a pull parser on the stream and hands it to readRole,
 * which scans the children of the root application element for the role whose type matches the
 * current user's staff type and skips the others. readRoleBody then walks forward from that role's
 * first child. It sends menu elements to readMenu, and listtab or listfragment elements to
 * readList, which reads each tab or fragment entry with readTab. skipElement lets the readers pass
 * over a whole unwanted element.
 */
package com.jalrolix.common.menu;

import android.util.Xml;

import com.jalrolix.common.global.GlobalInfo;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MenuXmlParser {
	/**
	 * Null works here because parse turns namespace processing off, so every require call matches
	 * on the plain tag name.
	 */
	private static final String NAMESPACE = null;
	
    
    public RoleConfig parse(InputStream in) throws IOException, XmlPullParserException {
        try{
        	XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Passing a null encoding lets the parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            // Moves to the start tag of the root element, past any prolog and whitespace.
            parser.nextTag();
            return readRole(parser);
        }finally{
        	// The stream is closed whether parsing succeeds or throws, so callers must not use it
        	// afterwards.
        	in.close();
        }
    }
    
    /**
     * Reads the config of the role matching the current user's type.
     */
    private RoleConfig readRole(XmlPullParser parser) throws IOException, XmlPullParserException{
    	// This empty config, with all three lists empty, is what gets returned when no role
    	// element matches.
    	RoleConfig role = new RoleConfig();
    	parser.require(XmlPullParser.START_TAG, NAMESPACE, "application");
    	
    	while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if("role".equals(tag)){
            	parser.require(XmlPullParser.START_TAG, NAMESPACE, "role");
            	
            	String roleType = parser.getAttributeValue(null, "type");
	            // A staff type of 3 selects the role typed NVBH, and any other staff type selects
	            // GSNPP. The first matching role wins.
	            if(GlobalInfo.getInstance().getProfile().getUserInfo().staffType == 3){
	            	if(!"NVBH".equals(roleType)){
	            		// A role that does not match is skipped whole, together with its children.
	            		skipElement(parser);
	            		continue;
	            	}
	            	role = readRoleBody(parser);
	            	// readRoleBody has already moved the parser past this role, so the loop must
	            	// stop here rather than read on.
	            	break;
	            }else{
	            	if(!"GSNPP".equals(roleType)){
	            		skipElement(parser);
	            		continue;
	            	}
	            	role =readRoleBody(parser);
	            	break;
	            }
            }else{
            	// Any other element under the root is passed over together with its contents.
            	skipElement(parser);
            }
        }
    	return role;
    }
    
    private RoleConfig readRoleBody(XmlPullParser parser) throws IOException, XmlPullParserException{
    	RoleConfig role = new RoleConfig();
        // Steps to the role's first child. If the role is empty, this lands on an end tag and the
        // require below throws.
        parser.nextTag();
        String roleTag = parser.getName();
        parser.require(XmlPullParser.START_TAG, NAMESPACE, roleTag);
        // The loop reads events up to the end of the document and stops early only at a later role
        // start tag. A continue jumps straight to the next() in the while test.
        do {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("menu".equals(name)) {
            	MenuItem2 menu = readMenu(parser);
            	role.getMenus().add(menu);
            } else if("listtab".equals(name)){
            	ListSection ls = readList(parser, name);
            	role.getTabs().add(ls);
            }else if("listfragment".equals(name)){
            	ListSection ls = readList(parser, name);
            	role.getFragments().add(ls);
            }else if("role".equals(name)){
            	break;
            }
        } while (parser.next() != XmlPullParser.END_DOCUMENT);
        return role;
    }  
    /**
     * <menu icon="" name="level1" show="true" focus="false" title=""/>
     */
    private MenuItem2 readMenu(XmlPullParser parser) throws IOException, XmlPullParserException{
    	MenuItem2 menu = new MenuItem2();
    	String name = parser.getName();
    	parser.require(XmlPullParser.START_TAG, NAMESPACE, name);
    	if(!"menu".equals(name)){
    		skipElement(parser);
    	}else{
    		// parseBoolean gives false for a missing attribute or for any value other than true,
    		// ignoring case.
    		menu.show = Boolean.parseBoolean(parser.getAttributeValue(null, "show"));
    		menu.icon = parser.getAttributeValue(null, "icon");
    		menu.name = parser.getAttributeValue(null, "name");
    		menu.focus = Boolean.parseBoolean(parser.getAttributeValue(null, "focus"));
    		menu.title = parser.getAttributeValue(null, "title");
    	}
    	// For a self-closing menu tag this lands on its end tag, so the caller's next() carries on
    	// after the element.
    	parser.nextTag();
    	return menu;
    }
    
    /**
     * @param parser XML parser
     * @param name either listtab or listfragment
     * @return List of tabs or list of fragments
     */
    private ListSection readList(XmlPullParser parser, String name) throws IOException, XmlPullParserException{
    	ListSection listSection = new ListSection();
    	parser.require(XmlPullParser.START_TAG, NAMESPACE, name);
    	listSection.setName(parser.getAttributeValue(null, "name"));
    	listSection.setReference(parser.getAttributeValue(null, "reference"));
    	// readTab and skipElement consume each child whole, so the first END_TAG seen here belongs
    	// to the list itself.
    	while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                MenuItem2 tab = new MenuItem2();
                if ("tab".equals(tag) || "fragment".equals(tag)) {
                	tab = readTab(parser, tag);
                } else{
                    skipElement(parser);
                }
                listSection.getItems().add(tab);
            }
        }  
    	parser.require(XmlPullParser.END_TAG, NAMESPACE, name);
    	return listSection;
    }
    /**
     * <tab icon="" name="tab1" show="true" focus="true" title="Danh sach tab 1"/>
     */
    private MenuItem2 readTab(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException{
    	MenuItem2 tab = new MenuItem2();
    	parser.require(XmlPullParser.START_TAG, NAMESPACE, tagName);
    	tab.icon = parser.getAttributeValue(null, "icon");
    	tab.name = parser.getAttributeValue(null, "name");
    	tab.show = Boolean.parseBoolean(parser.getAttributeValue(null, "show"));
    	tab.focus = Boolean.parseBoolean(parser.getAttributeValue(null, "focus"));
    	tab.title = parser.getAttributeValue(null, "title");
    	// The element may hold only whitespace. nextTag throws on text, and the require throws if
    	// a child start tag follows instead.
    	parser.nextTag();
    	parser.require(XmlPullParser.END_TAG, NAMESPACE, tagName);
    	return tab;
    }
    
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The parser must sit on a start tag so that the depth count begins at that element.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Example: on <a><b/></a>, b's start raises depth to 2, b's end drops it to 1, and a's end
        // brings it to 0, leaving the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
     }
}
