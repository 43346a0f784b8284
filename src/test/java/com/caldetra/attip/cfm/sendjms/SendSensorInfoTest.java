/*
 * Checks SendSensorInfo's console demo and its error decoding: main's output is captured by
 * swapping System.out, and decodeError and getTypeFromError are called directly.
 */
package com.caldetra.attip.cfm.sendjms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SendSensorInfoTest {

    @Test
    void mainPrintsTheSampleBeforeAndAfterTheFlagAndTheDecodedError() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            SendSensorInfo.main(new String[0]);
        } finally {
            // Restored in finally, so a failing main still leaves System.out working for later
            // tests.
            System.setOut(out);
        }
        // main prints the sample twice, first with flag 0 and then with flag 1, followed by a
        // decoded error code and its type.
        String sample = " - integrationFlow: IntegrationFlow\n - serviceName: ServiceName\n - flagExistError: ";
        assertTrue(printed.toString().endsWith(sample + "0\n\n" + sample + "1\n\n"
                + "ERRORE CODE: SOA-00003\nERROR TYPE: Business\n"), printed.toString());
    }

    @Test
    void decodesTheCodeFromTheFaultMessageAndClassifiesItByItsFifthCharacter() {
        SendSensorInfo action = new SendSensorInfo();
        assertEquals("SOA-100001", action.decodeError("remote fault <code>SOA-100001</code> at partner"));
        assertEquals("SOA-00003", action.decodeError("remote fault without a code"));
        assertEquals("Technical", action.getTypeFromError("SOA-00003"));
        // Classified by the fifth character: '0' in SOA-00003 gives Technical, and '1' in
        // SOA-100001 gives Business.
        assertEquals("Business", action.getTypeFromError("SOA-100001"));
    }
}
