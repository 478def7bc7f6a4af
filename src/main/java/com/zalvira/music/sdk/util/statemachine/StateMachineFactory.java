package com.zalvira.music.sdk.util.statemachine;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Builds a proxy of an interface over a handler whose fields name the states (MachineState,
 * InitState) and whose methods name their moves (Transitions). A call is passed to the handler's
 * method of the same signature only when a move starts from the current state, which then becomes
 * the move's target; other calls are dropped.
 */
public class StateMachineFactory {

    public static Object createProxy(Class<?> iface, Object handler) {
        String initial = null;
        for (Field field : handler.getClass().getDeclaredFields()) {
            MachineState state = field.getAnnotation(MachineState.class);
            if (state != null && field.isAnnotationPresent(InitState.class)) {
                initial = state.name();
            }
        }
        final String[] current = {initial};
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (proxy, method, args) -> {
            Method target = handler.getClass().getMethod(method.getName(), method.getParameterTypes());
            Transitions transitions = target.getAnnotation(Transitions.class);
            String next = null;
            synchronized (current) {
                if (transitions != null && transitions.NotChange()) {
                    next = current[0];
                } else if (transitions != null) {
                    for (Transition transition : transitions.value()) {
                        if (transition.from().equals(current[0])) {
                            next = transition.to();
                            break;
                        }
                    }
                }
                if (next == null) {
                    return defaultValue(method.getReturnType());
                }
                current[0] = next;
            }
            try {
                return target.invoke(handler, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        return Array.get(Array.newInstance(type, 1), 0);
    }
}
