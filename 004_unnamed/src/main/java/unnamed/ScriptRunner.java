/*
 * Runs script text through a shared JsonParser whose root scope holds registered globals plus doc,
 * this and arg, and reports failures through the GUI and the log by exception code. The parser's
 * parsing flag decides whether a run reuses the shared parser and base scope, or gets a fresh
 * parser and a copied scope.
 */
package unnamed;

public final class ScriptRunner
{
	private static ScriptRunner instance;
	private static Object lock = new Object();

	public static ScriptRunner getInstance()
	{
		synchronized (lock)
		{
			if (instance == null)
				instance = new ScriptRunner();
			return instance;
		}
	}

	private final JsonParser context = new JsonParser();
	private final PropSet baseScope = new PropSet();

	private ScriptRunner() {}

	public final void setGlobal (String name, DataObject value)
	{
		this.baseScope.setEntry(name, value);
	}

	public final void runScript (String code, DataObject self, DataObject doc, DataObject args)
	{
		try
		{
			this.prepareContext(self, doc, args).parse(code);
		}
		catch (CodedException e)
		{
			String message;
			message = e.getMessage();
			// Code 2 only shows a message, code 0 shows a message and logs a warning, code 1 opens
			// an info dialog and logs an error; other codes are neither shown nor logged.
			if (e.code == 2)
			{
				Gui.getInstance()
					.showMessage(0, 39, message, 0);
			}
			else
				if (e.code == 0)
				{
					Gui.getInstance()
						.showMessage(1, 39, message, 1);
					Logger.logError(
						"Script failed (warning): " +
						e.getMessage() +
						" in " +
						code, e);
				}
				else
					if (e.code == 1)
					{
						Gui.getInstance()
							.showInfoDialog(81, new String[]{ message }, 1);
						Logger.logError(
							"Script failed (error): " +
							e.getMessage() +
							" in " +
							code, e);
					}
		}
		catch (Exception e)
		{
			// Any other exception is only logged, together with the script text.
			Logger.logError(
				"Script failed: " +
				e.getMessage() +
				" in " +
				code, e);
		}
	}

	private JsonParser prepareContext (DataObject self, DataObject doc, DataObject args)
	{
		PropSet scope;
		synchronized (this.context)
		{
			scope = this.createBaseScope();
			if (doc != null)
				scope.setEntry("doc", doc);
			// When the shared base scope is used, these entries overwrite the previous run's
			// values; arg falls back to DataObject.getInstance() when null.
			scope.setEntry("this", self);
			scope.setEntry(
				"arg",
				args == null ?
				DataObject
					.getInstance() : args);

			// While the shared parser is busy (a nested run, or a run on another thread) a fresh
			// parser gets the scope, so the other run's root is not replaced.
			if (this.context.parsing)
			{
				JsonParser ctx;
				ctx = new JsonParser();
				ctx.root = scope;
				return ctx;
			}
			this.context.root = scope;
			// Marked busy before the lock is released; parse clears it when it ends.
			this.context.parsing = true;
			return this.context;
		}
	}

	private PropSet createBaseScope()
	{
		synchronized (this.context)
		{
			// The busy run still reads the shared base scope, so the new this, doc and arg go into
			// a copy instead.
			if (this.context.parsing)
			{
				String kp;
				int op;
				PropSet target;
				target = new PropSet();
				op = 0;
				while (
					op <
					this.baseScope.size)
				{
					kp =
						this.baseScope.keys[op];
					PropSet reciever;
					DataObject source;
					reciever = target;
					source = this.baseScope;
					try
					{
						reciever.setEntry(
							kp,
							source.getEntry(
								kp,
								DataObject
									.getInstance()));
					}
					catch (Exception dce)
					{
						// An entry whose read throws is kept under its key with the default
						// object.
						reciever.setEntry(
							kp,
							DataObject.getInstance());
					}
					op++;
				}
				return target;
			}
			return this.baseScope;
		}
	}
}
