/* Stand-in for the Mimopay SDK's result listener. */
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {
    void onReturn(String message, ArrayList<String> result);
}
