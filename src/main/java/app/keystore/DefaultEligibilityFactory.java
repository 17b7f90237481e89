/*
 * Loads device settings, tells the session listener it is complete, and then returns an error
 * result that wraps the stored callback.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class DefaultEligibilityFactory implements Job
{
	private final MobileKeysCallback callback;
	private final SessionListener sessionListener;
	private final DeviceSettings deviceSettings;

	public DefaultEligibilityFactory(MobileKeysCallback callback, SessionListener sessionListener, DeviceSettings deviceSettings)
	{
		this.callback = callback;
		this.sessionListener = sessionListener;
		this.deviceSettings = deviceSettings;
	}

	@Override
	public CallResult prepare()
	{
		deviceSettings.loadSettings();
		sessionListener.onComplete();

		// This result is returned after both calls above have run, so the settings are already
		// loaded when the caller receives it.
		return new ErrorCallResult(callback);
	}
}
