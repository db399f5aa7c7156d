/*
 * Loads the configured skins once per WFRSkin and hands out per-user settings objects that hold
 * three XML documents: a working copy of the user's saved advanced queries, a persisted copy of
 * them, and a grid column layout. Each getUserInfo call builds a new WFRUserInfo. It reads the
 * user's files from a folder built from the system's settings code and the user name, and it picks
 * the user's skin by looking up a file's trimmed content in the skin map, falling back to the
 * first configured skin. Query edits go to the working document through a per-table cache.
 * saveAdvancedField and removeSavedQuery apply those edits to the persisted copy, rebuild the
 * working copy from it and write it out, while grid changes are written through saveGridToFile.
 */
package wfr.com;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

import unnamed.a;

import wfr.database.DBConnection;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.WFRData;
import wfr.util.Config;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRSkin
{

    /**
     * One skin: its code is also returned as the directory, and its display name is read from that
     * skin's own config file.
     */
    public class WFRSkinInfo implements Serializable
    {

        public String getDir()
        {
            return dir;
        }

        public String getCss()
        {
            // The stylesheet path is the skin code followed by a fixed suffix.
            return dir + a.a("");
        }

        public String getName()
        {
            return name;
        }

        private static final long serialVersionUID = -8771775818952672247L;
        private String dir;
        private String name;

        public WFRSkinInfo(String skin_code)
        {
            dir = skin_code;
            // The per-skin config file is found under the configuration directory by skin code.
            Config c = new Config(WFRConfig.dir() + a.a("") + skin_code + a.a(""));
            name = c.get(a.a(""), a.a(""));
        }
    }

    /**
     * A new instance is built on every getUserInfo call, so its cache and any unsaved working
     * edits live only as long as the caller keeps this object; it uses the outer system and the
     * static logger.
     */
    public class WFRUserInfo
    {

        /**
         * Writes aq_org, the persisted copy, not the working aq, so edits that were never saved do
         * not reach the file.
         */
        private void saveToFile()
            throws Exception
        {
            byte data[] = Functions.documentToString(aq_org).getBytes(Settings.CHARSET);
            Functions.saveDBFile(sys, data_.connection(), (new StringBuilder()).append(folder).append(a.a("")).append("").toString(), data, Functions.isExternalUserOrForm(user));
        }

        /**
         * Removes from e every node that a fixed XPath selects relative to e; saveAdvancedField
         * calls it on the table node to drop the placeholder entry that getAdvancedFieldsElement
         * created in aq_org.
         */
        private void removeNotSaved(Element e)
            throws Exception
        {
            XPath xp = XPath.newInstance((new StringBuilder()).append(a.a("")).toString());
            List list = xp.selectNodes(e);
            for(int i = 0; i < list.size(); i++)
                e.removeContent((Element)list.get(i));

        }

        /**
         * Reads saved query names for the table from aq_org and skips entries whose name attribute
         * equals a fixed marker; exceptions are swallowed, and if the XPath step fails the result
         * is null.
         */
        public ArrayList<String> getSavedQueries(String table_name)
        {
            ArrayList result = null;
            try
            {
                XPath e = XPath.newInstance((new StringBuilder()).append(a.a("")).append(table_name).append(a.a("")).toString());
                List l = e.selectNodes(aq_org);
                result = new ArrayList();
                for(int i = 0; i < l.size(); i++)
                {
                    String name = ((Element)l.get(i)).getAttributeValue(a.a(""));
                    if(!name.equals(a.a("")))
                        result.add(name);
                }

                result.trimToSize();
            }
            catch(Exception e) { }
            return result;
        }

        // Swaps the grid column at the given position with the one before it.
        public void upGrid(String collection_name, int old_position)
            throws Exception
        {
            Element collection_node;
            if((collection_node = getGridElement(collection_name)) != null && old_position > 0)
            {
                List l = collection_node.getChildren();
                Element element = (Element)l.get(old_position - 1);
                Element element1 = (Element)l.get(old_position);
                // The clone keeps the second entry's original attributes and text, because the
                // next three lines overwrite them before they are copied into the first entry.
                // Only contents move, not the elements. Example: old_position 2 exchanges entries
                // 1 and 2, 0 does nothing, and a position at or past the child count throws.
                Element previous = (Element)((Element)l.get(old_position)).clone();
                element1.setAttribute(a.a(""), element.getAttributeValue(a.a("")));
                element1.setAttribute(a.a(""), element.getAttributeValue(a.a("")));
                element1.setText(element.getValue());
                element.setAttribute(a.a(""), previous.getAttributeValue(a.a("")));
                element.setAttribute(a.a(""), previous.getAttributeValue(a.a("")));
                element.setText(previous.getValue());
                saveGridToFile();
            }
        }

        /**
         * Linear search for the first field whose grid field equals name exactly; -1 if none.
         */
        private int indexOf(List<?> list, String name)
        {
            int result = -1;
            for(int i = 0; i < list.size(); i++)
                if(((WFRGridShowInterface)list.get(i)).getGridField().equals(name))
                {
                    result = i;
                    break;
                }

            return result;
        }

        /**
         * If a grid file exists, the grid is reparsed through Functions.parseXML, and on failure
         * the error is logged and the previous grid is kept; otherwise grid becomes a new document
         * holding only a root element.
         */
        public void setGridDefinition()
        {
            boolean external = Functions.isExternalUserOrForm(user);
            File f = null;
            if((f = Functions.getDBFile(sys, data_.connection(), (new StringBuilder()).append(folder).append(a.a("")).append("").toString(), external, false)) != null && f.exists())
                try
                {
                    grid = Functions.parseXML("", null, false);
                }
                catch(Exception ex)
                {
                    logger.error(user, sys.getCode(), ex);
                }
            else
            {
                grid = new Document(new Element(a.a("")));
                grid.setProperty(a.a(""), Boolean.valueOf(true));
            }
        }

        /**
         * Locates the table's grid entry by an XPath keyed on the table name; it returns null when
         * the entry is absent or evaluation fails, and a failure is logged.
         */
        private Element getGridElement(String table_name)
        {
            Element element = null;
            try
            {
                XPath xp = XPath.newInstance((new StringBuilder()).append(a.a("")).append(table_name).append(a.a("")).toString());
                element = (Element)xp.selectSingleNode(grid);
            }
            catch(Exception ex)
            {
                logger.error("", "", element);
            }
            return element;
        }

        /**
         * Caches, per table, the current fields element inside aq. A null result is stored too,
         * but get then returns null, so the next call looks it up again. The cache must be cleared
         * whenever aq is replaced, because its elements belong to the old document.
         */
        private Element getAdvancedFieldsElement(String table_name)
        {
            Element node = null;
            if(loaded.get(table_name) == null)
                node = getAdvancedFieldsElement(table_name, aq);
            else
                node = loaded.get(table_name);
            loaded.put(table_name, node);
            return node;
        }

        public void clearAdvancedField(String table_name)
        {
            // The change stays in aq until a later save copies it into aq_org.
            getAdvancedFieldsElement(table_name).removeContent();
        }

        // Looks up the fields element for the table in the document, creating the missing parts.
        private Element getAdvancedFieldsElement(String table_name, Document doc)
        {
            Element node = null;
            try
            {
                XPath xp = XPath.newInstance((new StringBuilder()).append(a.a("")).append(table_name).append("").toString());
                if((node = (Element)xp.selectSingleNode(doc)) == null)
                {
                    Element e;
                    (e = new Element(a.a(""))).setAttribute(a.a(""), table_name);
                    doc.getRootElement().addContent(e);
                    node = e;
                }
                // The method returns this child entry under the table node, not the table node
                // itself, and creates the child when the table has none.
                Element child = node.getChild(a.a(""));
                if(child == null)
                {
                    Element e;
                    (e = new Element(a.a(""))).setAttribute(a.a(""), a.a(""));
                    node.addContent(e);
                    child = e;
                }
                node = child;
            }
            catch(Exception ex)
            {
                // On an exception, whatever node had been reached so far is returned.
                logger.error("", "", node);
            }
            return node;
        }

        public WFRSkinInfo getSkin()
        {
            return skin;
        }

        /**
         * Entry texts of the current query in document order; null only when no fields element
         * could be found.
         */
        public ArrayList<String> getAdvancedFields(String table_name)
        {
            ArrayList result = null;
            Element element;
            if((element = getAdvancedFieldsElement(table_name)) != null)
            {
                List list = element.getChildren();
                result = new ArrayList();
                int size = list.size();
                for(int i = 0; i < size; i++)
                    result.add(((Element)list.get(i)).getValue());

                result.trimToSize();
            }
            return result;
        }

        public String getUser()
        {
            return user;
        }

        public void removeAdvancedField(String table_name, int index)
        {
            Element element;
            // index must lie within the current entries or the list lookup throws.
            List children = (element = getAdvancedFieldsElement(table_name)).getChildren();
            element.removeContent((Content)children.get(index));
        }

        public void saveAdvancedField(String table_name, Map<String, String> query, String description)
            throws Exception
        {
            // A query already saved under this description in aq_org is rejected before anything
            // changes.
            XPath xp = XPath.newInstance((new StringBuilder()).append(a.a("")).append(table_name).append(a.a("")).append(description).append(a.a("")).toString());
            Element tmp = (Element)xp.selectSingleNode(aq_org);
            if(tmp != null)
                throw new WFRException(ExceptionMessage.ERROR_REPEATED_QUERY_NAME, description);
            // Fields not yet present are appended in the map's key order.
            Object key[] = query.keySet().toArray();
            for(int i = 0; i < key.length; i++)
                changeAdvancedField(table_name, (String)key[i], query.get(key[i]));

            // The clone is taken from the working aq before aq is replaced below; it is tagged
            // with the description and added to the table node in aq_org, next to the placeholder
            // that the lookup on aq_org returns or creates.
            Element e = (Element)getAdvancedFieldsElement(table_name).clone();
            Element node = getAdvancedFieldsElement(table_name, aq_org);
            e.setAttribute(a.a(""), description);
            node.getParentElement().addContent(e);
            // Drops that placeholder from aq_org so only named queries are persisted.
            removeNotSaved((Element)node.getParent());
            aq = (Document)aq_org.clone();
            // Cached elements point into the discarded aq, so the cache is emptied and then
            // repointed at the newly saved query inside the rebuilt aq.
            loaded.clear();
            xp = XPath.newInstance((new StringBuilder()).append(a.a("")).append(table_name).append(a.a("")).append(description).append(a.a("")).toString());
            e = (Element)xp.selectSingleNode(aq);
            loaded.put(table_name, e);
            saveToFile();
        }

        /**
         * After the table's entry is removed, the next getGridFields rebuilds it from the field
         * list it is given.
         */
        public void revertDefaultGrid(String collection_name)
            throws Exception
        {
            Element node;
            if((node = getGridElement(collection_name)) != null)
            {
                node.getParent().removeContent(node);
                saveGridToFile();
            }
        }

        public ArrayList<String> getAdvancedFieldNames(String table_name)
        {
            ArrayList fields;
            (fields = getAdvancedFields(table_name)).trimToSize();
            ArrayList names = new ArrayList();
            for(int i = 0; i < fields.size(); i++)
            {
                String query = (String)fields.get(i);
                // addAdvancedField stores entries as column name, separator, value, so the text
                // before the first separator is the column name; an entry without the separator
                // makes substring throw.
                names.add(query.substring(0, query.indexOf(a.a(""))));
            }

            names.trimToSize();
            return names;
        }

        // Finds the child whose first token matches the field name, ignoring case.
        private Element find(String field, Element node)
        {
            Element result = null;
            List children = node.getChildren();
            for(int i = 0; i < children.size(); i++)
            {
                String f = ((Element)children.get(i)).getValue();
                StringTokenizer st = new StringTokenizer(f, a.a(""));
                // Only the first token is compared, and case is ignored: with entries for ID and
                // NAME, field "id" matches the ID entry. contentIndexOf, used for grids, matches
                // exact text instead.
                if(field.equalsIgnoreCase(st.nextToken().trim()))
                {
                    result = (Element)children.get(i);
                    break;
                }
            }

            return result;
        }

        public void setGridSize(String collection_name, String field, int size)
            throws Exception
        {
            Element node;
            if((node = getGridElement(collection_name)) != null)
            {
                List l = node.getChildren();
                int i;
                // The column is matched by exact text, and the file is saved only when the column
                // exists.
                if((i = contentIndexOf(node, field)) != -1)
                {
                    ((Element)l.get(i)).setAttribute(a.a(""), String.valueOf(size));
                    saveGridToFile();
                }
            }
        }

        public void setGrid(String collection_name, int index, String value)
            throws Exception
        {
            Element node;
            if((node = getGridElement(collection_name)) != null)
            {
                // index must lie within the table's column entries.
                node = (Element)node.getChildren().get(index);
                if(value.equals(""))
                    node.setAttribute(a.a(""), "");
                else
                    node.setAttribute(a.a(""), "");
                saveGridToFile();
            }
        }

        /**
         * Works as update-or-insert: an existing entry for the column gets its text replaced by
         * column, separator and value, and otherwise a new entry is appended.
         */
        public void changeAdvancedField(String table_name, String column_name, String value)
        {
            Element node = getAdvancedFieldsElement(table_name);
            Element e = find(column_name, node);
            if(e == null)
            {
                addAdvancedField(table_name, column_name, value);
            } else
            {
                String data = (new StringBuilder()).append(column_name).append(a.a("")).append(value).toString();
                e.setText(data);
            }
        }

        public void restoreAdvancedField(String table_name, String description)
        {
            try
            {
                // Drops every unsaved edit by copying aq_org back into aq; the table's cache then
                // points at the saved query if it is found, and any exception is swallowed.
                aq = (Document)aq_org.clone();
                XPath xp = XPath.newInstance((new StringBuilder()).append(a.a("")).append(table_name).append(a.a("")).append(description).append(a.a("")).toString());
                Element e;
                if((e = (Element)xp.selectSingleNode(aq)) != null)
                {
                    if(loaded.containsKey(table_name))
                        loaded.remove(table_name);
                    loaded.put(table_name, e);
                }
            }
            catch(Exception exception) { }
        }

        public void removeSavedQuery(String table_name, String description)
            throws Exception
        {
            // The query is removed from aq_org; the cache is then cleared, aq is rebuilt from
            // aq_org and the file is written, in the same order as in saveAdvancedField. A missing
            // query raises WFRException.
            XPath xp = XPath.newInstance((new StringBuilder()).append(a.a("")).append(table_name).append(a.a("")).append(description).append(a.a("")).toString());
            Element node;
            if((node = (Element)xp.selectSingleNode(aq_org)) == null)
            {
                throw new WFRException(ExceptionMessage.ERROR_QUERY_NOT_EXISTS);
            } else
            {
                ((Element)node.getParent()).removeContent(node);
                loaded.clear();
                aq = (Document)aq_org.clone();
                saveToFile();
                return;
            }
        }

        /**
         * Appends without checking for an existing entry for the column; changeAdvancedField does
         * that check first.
         */
        public void addAdvancedField(String table_name, String column_name, String value)
        {
            Element node = getAdvancedFieldsElement(table_name);
            Element e;
            String data = (new StringBuilder()).append(column_name).append(a.a("")).append(value).toString();
            (e = new Element(a.a(""))).setText(data);
            node.addContent(e);
        }

        /**
         * Exact, case-sensitive match on child text, checked over a copy of the child list; -1 if
         * none.
         */
        private int contentIndexOf(Element element, String text)
        {
            ArrayList content = new ArrayList(element.getChildren());
            content.trimToSize();
            for(int i = 0; i < content.size(); i++)
                if(((Element)content.get(i)).getText() != null && ((Element)content.get(i)).getText().equals(text))
                    return i;

            return -1;
        }

        private static final String SKIN_FILE = "";
        private WFRData data_;
        private String user;
        private String folder;
        private static final String ADVANCED_QUERY_FILE = "";
        private static final String GRID_FILE = "";
        private WFRSkinInfo skin;
        /**
         * Table name mapped to the current fields element in aq.
         */
        private HashMap<String, Element> loaded = new HashMap();
        /**
         * Working copy of the query document that edits go to; it is replaced by a copy of aq_org
         * after each save, removal or restore.
         */
        private Document aq;
        /**
         * Persisted query document; only saveToFile writes it.
         */
        private Document aq_org;
        /**
         * Grid column layout per table; only saveGridToFile writes it.
         */
        private Document grid;

        public WFRUserInfo(WFRData data, String user, HashMap<String, WFRSkinInfo> skins, WFRSkinInfo defaul)
        {
            data_ = data;
            this.user = user;
            // Backslashes in the user name become underscores in the folder, for example
            // DOMAIN\bob becomes DOMAIN_bob.
            folder = WFRConfig.configDir() + a.a("") + sys.getFolderSettingsCode() + a.a("") + user.replace('\\', '_');
            boolean external = Functions.isExternalUserOrForm(user);
            DBConnection con = data.connection();
            File f;
            if((f = Functions.getDBFile(sys, con, (new StringBuilder()).append(folder).append(a.a("")).append("").toString(), external)) != null && f.exists())
                try
                {
                    SAXBuilder builder = new SAXBuilder();
                    // The file is parsed from the built path rather than from f; if parsing fails,
                    // the error is logged and aq and aq_org stay null.
                    Document tmp = builder.build(new File((new StringBuilder()).append(folder).append(a.a("")).append("").toString()));
                    aq = tmp;
                    aq_org = (Document)aq.clone();
                }
                catch(Exception e)
                {
                    logger.error("", "", e);
                }
            else
            {
                // With no file, both documents start as separate roots with no entries, so edits
                // to aq do not touch aq_org.
                aq = new Document(new Element(a.a("")));
                aq.setProperty(a.a(""), Boolean.valueOf(true));
                aq_org = new Document(new Element(a.a("")));
                aq_org.setProperty(a.a(""), Boolean.valueOf(true));
            }
            if((f = Functions.getDBFile(sys, con, (new StringBuilder()).append(folder).append(a.a("")).append("").toString(), external)) != null && f.exists())
                try
                {
                    SAXBuilder b = new SAXBuilder();
                    grid = b.build(f);
                }
                catch(Exception e)
                {
                    logger.error("", "", e);
                }
            else
            {
                grid = new Document(new Element(a.a("")));
                grid.setProperty(a.a(""), Boolean.valueOf(true));
            }
            if((f = Functions.getDBFile(sys, con, (new StringBuilder()).append(folder).append(a.a("")).append("").toString(), external)) != null && f.exists())
                skin = skins.get(Functions.getFileContent(f.getAbsolutePath()).toString().trim());
            if(skin == null)
                skin = defaul;
        }

        public List getGridFields(String table_name, List<?> fields)
        {
            Element node;
            // With no stored layout, a column entry is created for each field in the given order,
            // with the field's own width.
            if((node = getGridElement(table_name)) == null)
            {
                (node = new Element(a.a(""))).setAttribute(a.a(""), table_name);
                grid.getRootElement().addContent(node);
                for(int i = 0; i < fields.size(); i++)
                {
                    Element e = new Element(a.a(""));
                    WFRGridShowInterface f = (WFRGridShowInterface)fields.get(i);
                    e.setText(f.getGridField());
                    e.setAttribute(a.a(""), "");
                    e.setAttribute(a.a(""), String.valueOf(f.getGridWidth()));
                    node.addContent(e);
                }

            } else
            {
                // With a stored layout, only fields not yet listed (exact text match) are
                // appended, so the stored order and settings are kept.
                for(int i = 0; i < fields.size(); i++)
                {
                    WFRGridShowInterface f = (WFRGridShowInterface)fields.get(i);
                    if(contentIndexOf(node, f.getGridField()) == -1)
                    {
                        Element e = new Element(a.a(""));
                        e.setText(f.getGridField());
                        e.setAttribute(a.a(""), "");
                        e.setAttribute(a.a(""), String.valueOf(f.getGridWidth()));
                        node.addContent(e);
                    }
                }

            }
            // The result follows the stored entry order, which is how upGrid reordering takes
            // effect. Each match is a clone, so the caller's field objects are not changed.
            List list = node.getChildren();
            ArrayList result = new ArrayList(fields.size());
            List r = new ArrayList(fields.size());
            for(int i = 0; i < list.size(); i++)
            {
                Element e = (Element)list.get(i);
                int index;
                if((index = indexOf(fields, e.getValue())) != -1)
                    try
                    {
                        WFRGridShowInterface tmp = (WFRGridShowInterface)((WFRGridShowInterface)fields.get(index)).clone();
                        if(e.getAttributeValue(a.a("")).equals(""))
                            tmp.setGridShow(true);
                        else
                            tmp.setGridShow(false);
                        if(e.getAttributeValue(a.a("")) != null)
                            tmp.setGridWidth(Integer.valueOf(e.getAttributeValue(a.a(""))).intValue());
                        result.add(tmp);
                    }
                    catch(Exception ex)
                    {
                        r.add(e);
                    }
                else
                    r.add(e);
            }

            // Unmatched or failing entries are removed only after the loop, so the live child list
            // is not changed during iteration. None of these changes are written to file here.
            for(int i = 0; i < r.size(); i++)
                node.removeContent((Content)r.get(i));

            result.trimToSize();
            return result;
        }

        private void saveGridToFile()
            throws Exception
        {
            byte data[] = Functions.documentToString(grid).getBytes(Settings.CHARSET);
            Functions.saveDBFile(sys, data_.connection(), (new StringBuilder()).append(folder).append(a.a("")).append("").toString(), data, Functions.isExternalUserOrForm(user));
        }

    }


    public WFRSkin(WFRSystem system, WFRAccess access)
    {
        skins = new HashMap();
        sdefault = null;
        sys = system;
        // Skins are built in list order; the first becomes the default, and an empty list leaves
        // the default null.
        List list = WFRConfig.skins().getList(a.a(""), a.a(""));
        for(int i = 0; i < list.size(); i++)
        {
            WFRSkinInfo info = new WFRSkinInfo((String)list.get(i));
            ((HashMap)skins).put(list.get(i), info);
            if(sdefault == null)
                sdefault = info;
        }

    }

    public void setGridDefinition(WFRData data, String user)
    {
        getUserInfo(data, user).setGridDefinition();
    }


    public WFRSkinInfo getSkin(WFRData data, String user)
    {
        return getUserInfo(data, user).getSkin();
    }

    public WFRUserInfo getUserInfo(WFRData data, String user)
    {
        // An empty user name is replaced by a fixed name. Each call builds a new WFRUserInfo,
        // which rereads the user's files.
        if(user.length() == 0)
            user = a.a("");
        return new WFRUserInfo(data, user, skins, sdefault);
    }

    public WFRSkinInfo getDefaultSkin()
    {
        return sdefault;
    }

    private static Logger logger = Logger.getLogger(wfr.com.WFRSkin.class);
    private HashMap<String, WFRSkinInfo> skins;
    private WFRSkinInfo sdefault;
    private WFRSystem sys;



}
