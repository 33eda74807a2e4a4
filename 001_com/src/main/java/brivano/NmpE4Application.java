/*
 * Starts the Eclipse 4 workbench after the application path is set up. A marker file in the user's
 * home directory asks the workbench to clear its persisted state on the next start, and it works
 * only once. setClearPersistedState creates the marker. The next start deletes it and sets the
 * clearPersistedState system property before the E4Application is created.
 */
package brivano;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;

import java.io.File;

import org.eclipse.e4.ui.internal.workbench.swt.E4Application;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class NmpE4Application implements IApplication
{
	/**
	 * Set by start so other code can reach the running instance; null until start has run.
	 */
	private static NmpE4Application nmpE4Application = null;

	public static NmpE4Application getNmpE4ApplicationInstance()
	{
		return nmpE4Application;
	}

	private E4Application e4App = null;

	public Object start(IApplicationContext context) throws Exception
	{
		nmpE4Application = this;
		ApplicationLogic.getApplicationLogicInstance().initApplicationPath();
		
		if( isClearPersistedState() )
		{
			System.setProperty( "clearPersistedState", "true" );
		}
		e4App = new E4Application();
		return e4App.start(context);
	}

	public void stop()
	{
		e4App.stop();
	}
	
	private boolean isClearPersistedState()
	{
		try
		{
			File f = new File( System.getProperty( "user.home" )+"/"+".clearPersistedState.nmptmp" );
			boolean clearPersistedState = f.exists();
			f.delete();
			return clearPersistedState;
		}
		catch( Exception e )
		{
			NmpLogManager.getLogManager().debugLog( e );
			return false;
		}
	}
	
	public void setClearPersistedState()
	{
		try
		{
			File f = new File( System.getProperty( "user.home" )+"/"+".clearPersistedState.nmptmp" );
			f.createNewFile();
		}
		catch( Exception e )
		{
			NmpLogManager.getLogManager().debugLog( e );
		}
	}
}
