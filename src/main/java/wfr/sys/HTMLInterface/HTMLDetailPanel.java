/*
 * Embeds another form, named by the CODIGO_FORM property, inside the parent form as a detail
 * panel. Its records are filtered from the parent's current row through the PARAMETROS
 * master-detail expression. init reuses the nested HTMLForm while initAll rebuilds it, and most
 * lifecycle calls start with one of them so the detail follows the parent row. Navigation calls
 * rebuild the form and forward to each nested element, while post, cancel, delete and end forward
 * to the nested form only when parameters are set. Offsets, request, response, div and access are
 * pushed down so nested elements are placed relative to the panel.
 */
package wfr.sys.HTMLInterface;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.a;

import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.WFRException;
import wfr.sys.Criteria;
import wfr.sys.ResultSetProperties;
import wfr.sys.WFRData;
import wfr.sys.WFRPrintWriter;
import wfr.util.Functions;
import wfr.util.Int;

public class HTMLDetailPanel extends HTMLElement
{
    private static final long serialVersionUID = -6551700920328434132L;
    /**
     * hasParams mirrors whether PARAMETROS is non-empty and is recomputed by init and initAll.
     * deleted records that post removed the detail records, so end finishes with endDelete.
     */
    private boolean hasParams, deleted = false;
    /**
     * The nested form, which stays null until createForm runs for a component with a form
     * reference.
     */
    private HTMLForm form;
    
    /**
     * Each nested element's z-index is the panel's plus the element's own plus one, so a child at
     * 0 inside a panel at 10 gets 11 and draws above the panel. Access, offsets and report are set
     * on the nested form and elements before their JavaScript components are designed.
     */
    public void designJsInit( String parent ) throws Exception
    {
        form.setAccess(parentForm.getAccess());
        form.createElements();
        form.setOffSetTop(top + component.getY());
        form.setOffSetLeft(left + component.getX());
        
        for ( HTMLElement c : form.getElements() )
        {
            c.setReport(report);
            c.setZIndex(getZIndex() + c.getZIndex() + 1);
        }
        
        form.designJsComponents(a.a("") + component.getCode(), tabable);
        out.println(a.a("") + component.getCode() + a.a("") + parent + a.a("") + tabable + a.a(""));
    }

    public void endDelete() throws Exception
    {
        init();
        
        if ( hasParams )
        {
            form.endDelete();
            initAll();
        }
    }
    
    /**
     * Builds the detail filter from the parent result set only when parameters exist; otherwise
     * the nested form gets a null filter. The form is created only when absent or when reset is
     * true, so init keeps the existing one and initAll always replaces it. The nested result set
     * is registered in data under the nested form's code, and includeMode follows whether that
     * result set is inserting.
     */
    private void createForm( boolean reset ) throws Exception
    {
        if ( component.hasFormReference() )
        {
            Criteria detailFilter = null;
            
            if ( hasParams )
            {
                detailFilter = data.parseMasterDetail(rs, component.getProperty(ComponentProperty.PARAMETROS), request);
                detailFilter.updateFieldsType(sys.getForm(component.getProperty(ComponentProperty.CODIGO_FORM), data.connection()));
            }
            
            if ( form == null || reset )
            {
                form = new HTMLForm(htmli, sys, component.getProperty(ComponentProperty.CODIGO_FORM), component.getCodeStr(), data, out, detailFilter, !reset, request);
            }
            
            data.setFormResultSet(form.getWFRForm().getCodeStr(), form.getResultSet());
            form.setOffSetTop(top + component.getY());
            form.setOffSetLeft(left + component.getX());
            form.setHttpServletRequest(request);
            includeMode = data.isInInsert(form.getResultSet());
        }
    }
    
    /**
     * Reuses the nested form if it already exists; initAll is the variant that rebuilds it.
     */
    public void init() throws Exception
    {
        hasParams = component.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(false);
    }
        
    /**
     * Collects this panel's errors, then the nested form's, then each nested element's, in that
     * order and without removing duplicates.
     */
    public List getErrors()
    {
        List errors = new ArrayList();
        
        errors.addAll(this.errors);
        
        if ( form != null )
        {
            List comps = form.getElements();
            errors.addAll(form.getErrors());
            
            if ( comps != null )
            {
                for ( int c = 0; c < comps.size(); c++ )
                    errors.addAll(((HTMLElement) comps.get(c)).getErrors());
            }
        }
        
        return errors;
    }
    
    public void startModify() throws Exception
    {
        init();
        
        if ( hasParams )
            form.startModify();
    }
    
    /**
     * The height is one less than the component's, so 200 becomes 199.
     */
    public int getHeight()
    {
        return component.getHeight() - 1;
    }
    
    /**
     * Brings the nested form in line with the parent, and acts only while the nested form is still
     * browsing. If the parent row is being edited the form enters edit; if the parent row is being
     * inserted it enters include.
     */
    private void checkMode() throws Exception
    {
        ResultSetProperties rsp = getParentResultSetProperties();
    
        if ( rsp != null && rsp.isInEditMode() && form.isInBrowseMode() )
        {
            edit();
        }
        
        if ( rsp != null && rsp.isInIncludeMode() && form.isInBrowseMode() )
        {
            include(true);
        }
    }
    
    /**
     * Delegates only when parameters exist; without them no detail row is deleted.
     */
    public void delete( boolean ch, Int pos, WFRForm ct ) throws Exception
    {
        init();
        
        if ( hasParams )
            form.delete(ch, pos, ct, false);
    }
    
    /**
     * The width is one less than the component's, as with getHeight.
     */
    public int getWidth()
    {
        return component.getWidth() - 1;
    }
    
    /**
     * Navigation is forwarded only while the parent result set is browsing.
     */
    public void absolute( int pos ) throws Exception 
    {
        if ( data.isBrowse(rs) )
        {
            initAll();
            form.createElements();
            
            for ( HTMLElement e : form.getElements() )
                e.absolute(pos);
        }
    }
    
 
    public ResultSetProperties getParentResultSetProperties()
    {
        return data.getResultSetProperties(rs);
    }

    /**
     * hasParams starts true and is corrected by the first init or initAll.
     */
    public HTMLDetailPanel( HTMLInterface htmli, WFRData data, WFRSystem sys, WFRComponent comp, ResultSet rs, PrintWriter out ) throws Exception
    {
        super(htmli, data, sys, comp, rs, out);
        this.hasParams = true;
    }
    
    /**
     * The nested form's left offset is the panel offset plus the component's x, so 100 plus 20
     * gives 120. setOffSetTop does the same with y.
     */
    public void setOffSetLeft( int left )
    {
        this.left = left;
        
        if ( form != null )
            form.setOffSetLeft(this.left + component.getX());
    }
    
    private void initAll() throws Exception
    {
        hasParams = component.getProperty(ComponentProperty.PARAMETROS).length() > 0;
        createForm(true);
    }
    
    /**
     * Rebuilds the nested form, creates its elements and moves each element to its last record.
     * first, next and previous follow the same pattern.
     */
    public void last() throws Exception
    {
        initAll();
        form.createElements();
        
        for ( HTMLElement e : form.getElements() )
            e.last();
    }
    
    public HTMLForm getCreationForm()
    {
        return form;
    }

    public void setOffSetTop( int top )
    {
        this.top = top;
        
        if ( form != null )
            form.setOffSetTop(this.top + component.getY());
    }
    
	/**
	 * Changes the parent column only when it appears in the PARAMETROS criteria and the parent has
	 * a current row. It then returns whether the column's string value differs afterwards,
	 * comparing a null old value as an empty string. Columns not referenced by the criteria are
	 * left untouched and false is returned.
	 */
	public boolean setValue( String table, String value ) throws Exception
    {
        if ( hasParams && rs != null && data.hasData(rs) )
        {
            Criteria criteria = new Criteria(component.getProperty(ComponentProperty.PARAMETROS));
            
            if ( criteria.hasValue(table) )
            {
                String oldValue = rs.getString(table);
                
                if ( oldValue == null ) oldValue = "";
                
                super.setValue(table, value);
            
                return !oldValue.equals(rs.getString(table));
            }
        }
        
        return false;
    }

    public void next() throws Exception
    {
        initAll();
        form.createElements();
        
        for ( HTMLElement e : form.getElements() )
            e.next();
    }
    
    public void setHttpServletRequest( HttpServletRequest req )
    {
        this.request = req;
        
        if ( form != null )
            form.setHttpServletRequest(req);
    }
    
    public void previous() throws Exception
    {
        initAll();
        form.createElements();
        
        for ( HTMLElement e : form.getElements() )
            e.previous();
    }
    
    /**
     * Registers the nested form as a child of the parent. An exception from copying access is
     * discarded, so the parent is still set.
     */
    public void setParentForm( HTMLForm pf )
    {
        parentForm = pf;
        
        if ( form != null )
        {
            parentForm.addChild(form);
            
            try { form.setAccess(parentForm.getAccess()); }
            catch ( Exception e ) {}
        }
    }
    
    /**
     * Closes the nested form's and the component's result sets so initAll reloads them, and
     * restores edit mode if the parent row is being edited. It then re-renders; innerHTML with an
     * empty tab index rebuilds the form once more.
     */
    public void refresh() throws Exception
    {
        if ( component.hasFormReference() )
        {
            data.closeFormResultSet(component.getProperty(ComponentProperty.CODIGO_FORM), null);
            data.closeObjectResultSet(component);
            initAll();
            
            if ( data.isInEdit(rs) ) edit();
            
            WFRPrintWriter pw = new WFRPrintWriter(out);
            innerHTML(pw, "");
        }
    }
    
    /**
     * Puts the nested form into the parent's mode before writing the object declaration, and the
     * edit and include paths rebuild the form themselves. A component without a form reference
     * fails with ERROR_ASSOCIATE_COMPONENT_TO_FORM.
     */
    public void designJsObject() throws Exception
    {
        if ( hasParams )
        {
            if ( parentForm.isInEditMode() )
                edit();
            else if ( parentForm.isInIncludeMode() )
                include(true);
            else
                initAll();
        }
        else
            initAll();
        
        if ( component.hasFormReference() )
        {
            StringBuilder sb = new StringBuilder();
            form.addFormLoadInformations();
            sb.append(a.a("")).append(component.getCode()).append(a.a("")).append(getClass().getSimpleName()).append(a.a(""));
            sb.append(component.getForm().getSystem().getCode()).append(a.a(""));
            sb.append(component.getForm().getCode()).append(a.a(""));
            sb.append(component.getCode()).append(a.a(""));
            
            sb.append(getX()).append(a.a(""));
            sb.append(getY()).append(a.a(""));
            sb.append(getWidth()).append(a.a(""));
            sb.append(getHeight()).append(a.a(""));
            sb.append(Functions.stringToJs(component.getDescription())).append(a.a(""));
            sb.append(getJsShowValue()).append(a.a(""));
            sb.append(a.a(""));
            out.println(sb);
        }
        else
            throw new WFRException(ExceptionMessage.ERROR_ASSOCIATE_COMPONENT_TO_FORM);
    }
    
    /**
     * Elements are created before the div is passed down, so the nested elements exist to receive
     * it.
     */
    protected void setDiv( String div ) throws Exception
    {
        this.div = div;
        
        if ( form != null )
        {
            form.createElements();
            List comps;
            
            if ( (comps = form.getElements()) != null )
            {
                for ( Object c : comps )
                    ((HTMLElement) c).setDiv(div);
            }
        }
    }
    
    public void error() throws Exception
    {
        init();
        form.error();
    }

    public void first() throws Exception
    {
        initAll();
        form.createElements();
        
        for ( HTMLElement e : form.getElements() ) 
            e.first();
    }

    public void setHttpServletResponse( HttpServletResponse res )
    {
        this.response = res;
        
        if ( form != null ) form.setHttpServletResponse(res);
    }
    
    /**
     * The detail records are deleted instead of posted when two things hold. The request parameter
     * tied to this component's code must hold the marker value, and deleting must be enabled by
     * EXCLUIR_SE_INVISIVEL or the system advanced property. In that case deleted is set, so end
     * calls endDelete.
     */
    public void post( boolean checkUpdates, boolean backUpMode, int fmt, WFRForm ct ) throws Exception
    {
        init();
        
        if ( hasParams )
        {
            if ( request != null && a.a("").equals(request.getParameter(a.a("") + component.getCode())) &&
                    ( component.getPropertyAsBool(ComponentProperty.EXCLUIR_SE_INVISIVEL) || Functions.stringToBoolean(sys.getAdvancedProperty(a.a(""), sys.isLegacy() ? "" : ""))) )
            {
                form.delete(backUpMode, new Int(fmt), ct, false);
                deleted = true;
            }
            else
            {
                form.postUpdates(checkUpdates, backUpMode, fmt, ct, false, false);
            }

            includeMode = false;
        }
    }
    
    /**
     * The form is rebuilt before cancelUpdates, and includeMode is cleared so a later include can
     * start again.
     */
    public void cancel() throws Exception
    {
        init();
        
        if ( hasParams )
        {
            initAll();
            form.cancelUpdates(true, false);
            includeMode = false;
        }
    }
    
	public boolean setValue( String table ) throws Exception
    {
        return false;
    }
    
    public void end() throws Exception
    {
        init();
        
        if ( hasParams )
        {
            if ( deleted )
                form.endDelete();
            else
                form.end();
        }
    }
    
    /**
     * Edits the detail when the parent is inserting, has no row, or the detail already has a row.
     * Otherwise the parent has a row with no detail, so a new detail record is included instead.
     */
    public void edit() throws Exception
    {
        initAll();
        
        if ( hasParams )
        {
            if ( data.isInInsert(rs) || !data.hasData(rs) || data.hasData(form.getResultSet()) )
                form.edit();
            else
                include(true);
        }
    }
    
    /**
     * An empty tabIndex rebuilds the nested form; any other value creates it only if it is absent.
     * Each nested element renders into a fresh WFRPrintWriter over out, so the html argument is
     * not written to.
     */
    public void innerHTML( WFRPrintWriter html, String tabIndex ) throws Exception 
    {
        if ( tabIndex.length() == 0 )
            initAll();
        else if ( form == null )
            init();
        
        checkMode();
        form.createElements();
        
        for ( int c = 0; c < form.getElements().size(); c++ )
        {
            HTMLElement g = (HTMLElement) form.getElements().get(c);
            html = new WFRPrintWriter(out);
            
            // While the detail is inserting and tabIndex equals one marker value, the elements are
            // given a different tab index in its place.
            if ( data.isInInsert(form.getResultSet()) && a.a("").equals(tabIndex) )
                g.innerHTML(html, a.a(""));
            else
                g.innerHTML(html, tabIndex);
        }
    }
    
    /**
     * Starts a detail insert only when the detail has no row, using a filter parsed from the
     * parent row. includeMode blocks repeats until post or cancel clears it.
     */
    public void include( boolean edit ) throws Exception
    {
        initAll();
        
        if ( hasParams && !includeMode && !data.hasData(form.getResultSet()) )
        {
            form.setFormFilter(data.parseMasterDetail(rs, component.getProperty(ComponentProperty.PARAMETROS), request));
            includeMode = true;
            form.include(edit);
        }
    }
}
