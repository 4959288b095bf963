/*
 * Requests runtime permissions reactively. requestEach emits the names that are already granted at
 * once and hands the rest to a UI-less fragment in the caller's fragment manager. That fragment
 * asks the system under a rotating request code. When the answer comes back, it pushes one result
 * per name into a replay subject, so late subscribers still get them. request folds that stream
 * into a single all-granted boolean.
 */
package com.galmetra.control.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * Asks for runtime permissions through a headless fragment and answers with Observables.
 * Permissions already granted are answered at once.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Context context;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        context = activity;
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        context = fragment.requireContext();
        fragmentManager = fragment.getChildFragmentManager();
    }

    /** Emits true once when every permission is granted, else false. */
    public Observable<Boolean> request(String... permissions) {
        // all() ends at the first denial. For example, CAMERA granted and STORAGE denied gives
        // false, and an empty name list gives true.
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** Emits one Permission per name. */
    public Observable<Permission> requestEach(String... permissions) {
        // defer makes the grant check run at subscribe time rather than at call time, so each
        // subscription sees the current state.
        return Observable.defer(() -> {
            List<Permission> granted = new ArrayList<>();
            List<String> asked = new ArrayList<>();
            for (String name : permissions) {
                if (isGranted(context, name)) {
                    granted.add(new Permission(name, true));
                } else {
                    asked.add(name);
                }
            }
            Observable<Permission> result = Observable.fromIterable(granted);
            if (!asked.isEmpty()) {
                // concatWith emits the already-granted answers first, then the asked ones in
                // request order once the system replies.
                result = result.concatWith(fragment().ask(asked.toArray(new String[0])));
            }
            return result;
        });
    }

    private PermissionsFragment fragment() {
        PermissionsFragment f = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (f == null) {
            f = new PermissionsFragment();
            // commitNow attaches the fragment synchronously so requestPermissions can be called on
            // it right away; later calls reuse it through its tag.
            fragmentManager.beginTransaction().add(f, TAG).commitNow();
        }
        return f;
    }

    static boolean isGranted(Context context, String name) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    public static class PermissionsFragment extends Fragment {

        private final SparseArray<String[]> names = new SparseArray<>();
        private final SparseArray<ReplaySubject<Permission>> subjects = new SparseArray<>();
        private int lastCode;

        Observable<Permission> ask(String[] permissions) {
            ReplaySubject<Permission> subject = ReplaySubject.create();
            // Codes run 1 to 255 and then wrap to 0, which keeps them small enough for
            // requestPermissions; for example, after 255 the next code is 0.
            int code = lastCode = (lastCode + 1) & 0xff;
            names.put(code, permissions);
            subjects.put(code, subject);
            requestPermissions(permissions, code);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ReplaySubject<Permission> subject = subjects.get(requestCode);
            if (subject == null) {
                // A result whose code has no waiting subject is ignored.
                return;
            }
            String[] asked = names.get(requestCode);
            // Both entries are cleared before emitting, so a code reused after wrapping maps only
            // to its new request.
            subjects.remove(requestCode);
            names.remove(requestCode);
            // Read back from the system, so a cancelled dialog counts as denied.
            for (String name : asked) {
                subject.onNext(new Permission(name, isGranted(requireContext(), name)));
            }
            subject.onComplete();
        }
    }
}
