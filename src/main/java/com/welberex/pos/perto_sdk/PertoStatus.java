package com.welberex.pos.perto_sdk;

import java.util.HashMap;

/**
 * Class with Error Codes returned by PERTO
 */
public class PertoStatus {
    // Mapping from State values to State
    private static final HashMap<Integer, State> intToPertoStatus = new HashMap<Integer, State>();

    static {
        // Built once at class load from every State; two States with the same value would leave
        // only the later one in the map.
        for (State s : State.values()) {
            intToPertoStatus.put(s.getValue(), s);
        }
    }

    /**
     * Get the corresponding State for a given internal Perto code
     *
     * @param state code returned by PERTO
     * @return State object
     */
    public static State mapStatus(int state) {
        // Returns null for any code with no State, e.g. mapStatus(2), so callers must check the
        // result.
        State pertoStatus = null;

        if (intToPertoStatus.containsKey(state)) {
            pertoStatus = intToPertoStatus.get(state);
        }
        return pertoStatus;
    }

    public enum State {
        PERTO_PROCESSING(1),
        PERTO_NO_PAPER(12),
        PERTO_IS_RUNNING(59);

        private final int state;

        /**
         * Constructor
         *
         * @param state code of corresponding status
         */
        State(int state) {
            this.state = state;
        }

        public int getValue() {
            return state;
        }

    }

}
