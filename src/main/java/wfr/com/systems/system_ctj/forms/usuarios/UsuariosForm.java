/*
 * Serves a form whose settings, event actions and child components all come from XML files stored
 * next to its compiled class. createFormProperties loads the form XML and keeps two things from it
 * in fields: its component-property map and the event-to-action map from the companion actions
 * file. getProperty, getActions and getAllActions answer from those fields, so they depend on that
 * method having run first. createComponentsList returns fourteen anonymous WFRComponent
 * subclasses, each reading its own properties and actions files by name. updateLog writes an S or
 * N flag into the form properties and saves them under the form XML's path.
 */
package wfr.com.systems.system_ctj.forms.usuarios;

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

public class UsuariosForm extends WFRForm
{
	/**
	 * Static, computed once when the class loads: the class's folder plus a trailing separator, so
	 * each file name below is simply appended, e.g. dir + "MakerEdit1.xml".
	 */
	private static String dir = Functions.classFolder( UsuariosForm.class )+File.separatorChar;
	
	/**
	 * Filled by createFormProperties; null until then, so getProperty throws a
	 * NullPointerException if called earlier.
	 */
	protected Map<ComponentProperty,String> componentProperties;
	/**
	 * Event name to action list, also filled by createFormProperties; getActions throws and
	 * getAllActions returns null before that call.
	 */
	protected Map<String,List<WFRAction>> actions;
	
	public UsuariosForm( WFRSystem wfrsystem, DBConnection db ) throws Exception
	{
		// Hands the system, the connection and this form's fixed numeric identifier to the
		// superclass.
		super( wfrsystem, db, 202376796 );
	}
	
	/**
	 * An exception from either load stops the method, so a failure in the actions file leaves
	 * componentProperties set but actions still null.
	 */
	protected WebrunProperties createFormProperties() throws Exception
	{
		WebrunProperties properties = new WebrunProperties();
		properties.load( dir+"UsuariosForm.xml" ); 
		componentProperties = properties.getComponentProperties();
		actions = WFRAction.loadActionsFromXML( new File(dir+"UsuariosForm.actions.xml") );
		return properties;
	}

	/**
	 * Builds a new list on each call, in the fixed order below; each entry is bound to this form
	 * and the shared db connection, and identifiers run consecutively from 100000074 to 100000087.
	 */
	protected List<WFRComponent> createComponentsList() throws Exception
	{
		List<WFRComponent> components = new ArrayList<WFRComponent>();
		
		components.add( new WFRComponent( db, this, 100000074, 'B' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerButton1.actions.xml") );
			}

			// Each override creates a new WebrunProperties and re-reads its file every time it is
			// called; nothing is cached in this class.
			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerButton1.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000075, 'C' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerComboBox1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerComboBox1.xml" ); 
				return properties;
			}
		} );
		// The six edit components use files MakerEdit1, 2, 4, 5, 6 and 8, so a new component needs
		// its own pair of files under a name matching what its overrides load.
		components.add( new WFRComponent( db, this, 100000076, 'E' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerEdit1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerEdit1.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000077, 'E' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerEdit2.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerEdit2.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000078, 'E' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerEdit4.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerEdit4.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000079, 'E' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerEdit5.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerEdit5.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000080, 'E' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerEdit6.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerEdit6.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000081, 'E' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerEdit8.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerEdit8.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000082, 'G' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerGrid1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerGrid1.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000083, 'I' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerImage1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerImage1.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000084, 'I' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerImage2.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerImage2.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000085, 'L' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerLabel1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerLabel1.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000086, 'L' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerLabel2.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerLabel2.xml" ); 
				return properties;
			}
		} );
		components.add( new WFRComponent( db, this, 100000087, 'R' )
		{
			protected Map<String,List<WFRAction>> createComponentActions() throws Exception
			{
				return WFRAction.loadActionsFromXML( new File(dir+"MakerRadioGroup1.actions.xml") );
			}

			protected WebrunProperties createComponentProperties()  throws Exception
			{
				WebrunProperties properties = new WebrunProperties();
				properties.load( dir+"MakerRadioGroup1.xml" ); 
				return properties;
			}
		} );
		// The list order is the order in which the components were added above.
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
		// Returns the field itself, not a copy, so if the map is modifiable, changes made by
		// callers show up in getActions.
		return actions;
	}

	@Override
	public String getProperty( ComponentProperty e )
	{
		// Properties absent from the map give null here.
		String value = componentProperties.get( e );
		// For FONTEDEDADOS only, a missing or blank value and the literal "(Conexão Principal)"
		// (trimmed, any case) all become "", e.g. "  (CONEXÃO PRINCIPAL) " gives "" while " Base2
		// " is returned untrimmed.
		if(	e==ComponentProperty.FONTEDEDADOS && (value==null || value.trim().length()==0 || value.trim().equalsIgnoreCase("(Conexão Principal)") ) )
		{
			value = "";
		}
		// Any remaining null becomes "", so this method never returns null; non-empty values keep
		// their surrounding spaces.
		return (value!=null?value:"");
	}
	
	@Override
	public List<WFRAction> getActions( String event )
	{
		// Returns null for an event with no entry in the map, so callers must handle a missing
		// event.
		return actions.get( event );
	}
	
	@Override
	protected void updateLog( boolean afterInsert, final DBConnection db ) throws Exception
	{
		// afterInsert true stores "S" and false stores "N" under FRM_LOG in the inherited
		// formProperties.
		formProperties.put( "FRM_LOG", (afterInsert?"S":"N") );
		// Writes to the same path createFormProperties loads from, so the next load reads the
		// saved contents.
		formProperties.save( dir+"UsuariosForm.xml" );
	}
}
