/*
 * Serves a form whose settings, actions and components are read from XML files beside its compiled
 * class. createFormProperties loads the form XML, caches its component properties and the event
 * actions from the companion file in fields, and the getters answer from those fields afterwards.
 * createComponentsList returns four components, three with code 'H' and one with 'K', each reading
 * its own properties and actions files. updateLog stores an S or N flag under FRM_LOG and saves
 * the form properties to the form XML's path.
 */
package wfr.com.systems.system_ctj.forms.usuariosxsistemas;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wfr.com.WFRAction;
import wfr.com.WFRComponent;
import wfr.com.WFRForm;
import wfr.com.WFRSystem;
import wfr.com.WebrunProperties;
import wfr.database.DBConnection;
import wfr.sys.HTMLInterface.ComponentProperty;
import wfr.util.Functions;

public class UsuariosXSistemasForm extends WFRForm
{
	/**
	 * Class folder plus separator, computed once at class load; every file name below is appended
	 * to it.
	 */
	private static String dir = Functions.classFolder( UsuariosXSistemasForm.class )+File.separatorChar;
	
	protected Map<ComponentProperty,String> componentProperties;
	protected Map<String,List<WFRAction>> actions;
	
	public UsuariosXSistemasForm( WFRSystem wfrsystem, DBConnection db ) throws Exception
	{
		super( wfrsystem, db, 637133111 );
	}
	
	/**
	 * Either load failing throws and stops here, so a bad actions file leaves componentProperties
	 * set but actions still null, which getActions then dereferences.
	 */
	protected WebrunProperties createFormProperties() throws Exception
	{
		WebrunProperties properties = new WebrunProperties();
		properties.load( dir+"UsuariosXSistemasForm.xml" ); 
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML( new File(dir+"UsuariosXSistemasForm.actions.xml") );
		return properties;
	}

	/**
	 * A new list is built on each call; component identifiers run from 100000089 to 100000092 in
	 * the order added.
	 */
	protected List<WFRComponent> createComponentsList() throws Exception
	{
		List<WFRComponent> components = new ArrayList<WFRComponent>();
		
		components.add( new WFRComponent( db, this, 100000089, 'H' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerCheckBox1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerCheckBox1.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000090, 'H' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerCheckBox2.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerCheckBox2.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000091, 'H' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerCheckBox3.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerCheckBox3.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000092, 'K' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerLookup1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerLookup1.xml" ); 
				return properties;
			}
		} );
		return components;
	}
	
	@Override
	public WFRForm getForm()
	{
		return this;
	}

	@Override
	public Map<String, List<WFRAction>> getAllActions()
	{
		return actions;
	}

	@Override
	public String getProperty( ComponentProperty e )
	{
		String value = componentProperties.get( e );
		// Only for FONTEDEDADOS does a null, blank or "(Conexão Principal)" value (trimmed, case
		// ignored) become ""; other properties pass through unchanged.
		if(	e==ComponentProperty.FONTEDEDADOS && (value==null || value.trim().length()==0 || value.trim().equalsIgnoreCase("(Conexão Principal)") ) )
		{
			value = "";
		}
		// Never returns null: a missing value for any property comes back as "".
		return (value!=null?value:"");
	}
	
	@Override
	public List<WFRAction> getActions( String event )
	{
		// Returns null for events absent from the map, and throws if createFormProperties has not
		// yet set actions.
		return actions.get( event );
	}
	
	@Override
	protected void updateLog( boolean afterInsert, final DBConnection db ) throws Exception
	{
		// Stores "S" when afterInsert is true and "N" otherwise, then writes the properties to the
		// same file createFormProperties reads.
		formProperties.put( "FRM_LOG", (afterInsert?"S":"N") );
		formProperties.save( dir+"UsuariosXSistemasForm.xml" );
	}
}
