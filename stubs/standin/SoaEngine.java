package standin;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import com.caldetra.attip.cfm.sendjms.SendSensorInfo;
import com.collaxa.cube.engine.fp.BPELFaultRecoveryContextImpl;

import oracle.tip.mediator.utils.XmlUtils;

import org.w3c.dom.Node;

/**
 * Stand-in for the SOA engine's part on a BPEL fault. Arguments: the fault message; optionally a
 * file holding the varBamInfo element (an empty file, such as /dev/null, sets no varBamInfo;
 * without a file, the sample of SendSensorInfo.simula()); and --retry to call handleRetrySuccess
 * instead of handleFault. Prints the action that handleFault returns and varBamInfo afterwards.
 */
public class SoaEngine {

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        boolean retry = rest.remove("--retry");
        SendSensorInfo action = new SendSensorInfo();
        Node varBamInfo = action.simula();
        if (rest.size() > 1) {
            byte[] xml = Files.readAllBytes(Paths.get(rest.get(1)));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            varBamInfo = xml.length == 0 ? null
                    : dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        }
        BPELFaultRecoveryContextImpl ctx = new BPELFaultRecoveryContextImpl("1", "PartnerLink",
                new BPELFaultRecoveryContextImpl.Fault(new QName("urn:fault", "remoteFault"), rest.get(0)));
        if (varBamInfo != null)
            ctx.setVariableData("varBamInfo", varBamInfo);

        if (retry)
            action.handleRetrySuccess(ctx);
        else
            System.out.println("Action: " + action.handleFault(ctx));
        Object after = ctx.getVariableData("varBamInfo");
        System.out.println("varBamInfo: " + (after == null ? null : XmlUtils.convertDomNodeToString((Node) after)));
    }
}
