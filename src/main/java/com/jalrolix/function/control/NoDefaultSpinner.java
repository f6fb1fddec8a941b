/*
 * Spinner that shows its prompt text in the closed box until an item is chosen. setAdapter wraps
 * the given adapter in a dynamic proxy whose PromptAdapterHandler passes every call through to the
 * real adapter, except getView with a negative position, which it answers with a prompt row. It
 * then uses reflection to set AdapterView's next and current selected positions to -1, so the
 * spinner starts with no selected item and the proxy's negative-position branch can be reached.
 */
package com.jalrolix.function.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalrolix.dms.lite.R;
import com.jalrolix.function.util.DateUtils;
import com.jalrolix.utils.DebugLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends Spinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sits between the spinner and the real adapter, keeping the adapter and the
     * SpinnerAdapter.getView Method so each proxied call can be compared against it.
     */
    protected class PromptAdapterHandler implements InvocationHandler {

        protected SpinnerAdapter adapter;
        protected Method getViewMethod;

        protected PromptAdapterHandler(SpinnerAdapter adapter) {
            this.adapter = adapter;
            try {
                // The lookup is done once per handler; if it fails, the handler cannot be built
                // and setAdapter throws unchecked.
                getViewMethod = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object args[]) throws Throwable {
            try {
                // For example, getView with args[0] = -1 goes to the local getView, while getView
                // with 2, or any other method such as getCount, runs on the wrapped adapter; when
                // the adapter itself throws, the InvocationTargetException is logged and its cause
                // is rethrown, so callers see the adapter's own exception.
                return method.equals(getViewMethod) && (Integer) args[0] < 0 ? getView((Integer) args[0], (View) args[1], (ViewGroup) args[2]) : method.invoke(adapter, args);
            } catch (InvocationTargetException e) {
                DebugLog.logStackTrace(e);
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (position < 0) {
                // The prompt row is the platform simple_spinner_item layout cast to TextView,
                // showing getPrompt() in black; the else branch is only reached by a direct call,
                // since invoke routes only negative positions here.
                final TextView textView = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
                textView.setText(getPrompt());
                textView.setTextColor(DateUtils.getColor(R.color.BLACK));
                v = textView;
            } else {
                v = adapter.getView(position, convertView, parent);
            }
            return v;
        }

    }

    protected SpinnerAdapter wrapAdapter(SpinnerAdapter adapter) {
        // The proxy implements only SpinnerAdapter and is defined in the adapter's class loader,
        // so getAdapter returns an object that is not an instance of the adapter's own class or
        // its other interfaces.
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass().getClassLoader(), new Class[]{SpinnerAdapter.class}, new PromptAdapterHandler(adapter));
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(wrapAdapter(adapter));
        // Runs after super.setAdapter so the -1 values overwrite whatever selection the base class
        // chose; if either private method is missing or cannot be invoked, setAdapter throws a
        // RuntimeException.
        try {
            Method m1 = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m1.setAccessible(true);
            m1.invoke(this, -1);
            Method m2 = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m2.setAccessible(true);
            m2.invoke(this, -1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}
