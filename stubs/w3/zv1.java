// Stands in for the AdMob SDK's internal ad loader builder (obfuscated w3.zv1, an IAdLoaderBuilder
// binder): the a(...) calls take the ad listener wrappers and options, i0() builds the loader. Its
// methods declare RemoteException as the binder's do. With no ad service, i0() returns the builder
// itself, which keeps the AdListener that w2.c_2 reports the failed load to.
package w3;

import android.os.RemoteException;

public class zv1 {

    public k2_2 unifiedListener;
    public s_2 options;
    public wu1 adListener;

    public void a(k2_2 listener) throws RemoteException {
        unifiedListener = listener;
    }

    public void a(s_2 options) throws RemoteException {
        this.options = options;
    }

    public void a(wu1 listener) throws RemoteException {
        adListener = listener;
    }

    public zv1 i0() throws RemoteException {
        return this;
    }
}
