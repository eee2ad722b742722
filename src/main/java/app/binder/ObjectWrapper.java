/*
 * Declares a binder interface and a stub whose asInterface turns an IBinder into an ObjectWrapper:
 * null gives null, a same-process object is returned directly, and anything else is wrapped in an
 * ObjectWrapperProxy.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;

import app.ipc.BaseBinder;

public interface ObjectWrapper extends IInterface {

    public static abstract class ObjectWrapperStub extends BaseBinder implements ObjectWrapper {
        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The descriptor here must match the one the stub constructor registers.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return queryLocalInterface instanceof ObjectWrapper
                    ? (ObjectWrapper) queryLocalInterface
                    : new ObjectWrapperProxy(iBinder);
        }
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }
    }
}
