/*
 * Checks how Payload interprets decoded codes: a QRBarResult is wrapped in PayloadBarcode, and its
 * getCpmPath string builds the Payload. Each symbology must yield its own representations, and
 * null for those that do not apply. It also checks the description of the missing-module error,
 * and that a payload string parsed as a smart label has no raw subtype.
 */
package com.talbemex.dms.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talbemex.dms.R;
import com.talbemex.dms.internal.readers.barcodereader.PayloadBarcode;
import com.talbemex.dms.internal.readers.barcodereader.QRBarResult;
import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayloadTest {

    /**
     * Feeds the symbology's bitmask and the text into QRBarResult, then passes the resulting path
     * string to Payload.
     */
    private static Payload decoded(BaseReader.ImageSymbology symbology, String code) {
        return new Payload(new PayloadBarcode(new QRBarResult(symbology.getBitmaskValue(), code)).getCpmPath());
    }

    @Test
    public void interpretsDecodedBarcodes() {
        Payload qr = decoded(BaseReader.ImageSymbology.Image_QRCode, "WIFI:S:net.example;;");
        assertEquals(BaseReader.ImageSymbology.Image_QRCode, qr.getSymbology());
        assertEquals("WIFI:S:net.example;;", qr.getRepresentation(Payload.BasicRepresentation.QRCode));
        assertEquals("WIFI:S:net.example;;", new RawPayload(qr).getBaseValue());
        assertNull(qr.getRepresentation(Payload.BasicRepresentation.Image_Talbemex));

        Payload ean = decoded(BaseReader.ImageSymbology.Image_1D_EAN13, "4006381333931");
        assertEquals("4006381333931", ean.getRepresentation(Payload.BasicRepresentation.EAN_13));
        // GTIN-14 pads the 13-digit EAN with one leading zero: 4006381333931 becomes
        // 04006381333931.
        assertEquals("04006381333931", ean.getRepresentation(Payload.BasicRepresentation.GTIN_14));
        assertNull(ean.getRepresentation(Payload.BasicRepresentation.UPC_A));

        Payload upce = decoded(BaseReader.ImageSymbology.Image_1D_UPCE, "01234565");
        assertEquals("01234565", upce.getRepresentation(Payload.BasicRepresentation.UPC_E));
        // UPC-E 01234565 expands to UPC-A 012345000065, and GTIN-14 pads that with two zeros to
        // 00012345000065.
        assertEquals("00012345000065", upce.getRepresentation(Payload.BasicRepresentation.GTIN_14));
        assertEquals("012345000065", upce.getRepresentation(Payload.BasicRepresentation.UPC_A));

        Payload databar = decoded(BaseReader.ImageSymbology.Image_1D_DataBar_Expanded, "0100012345678905310300175016261231");
        // The DataBar text is a run of GS1 element strings. AI 01 carries the 14-digit GTIN, AI
        // 3103 the weight 001750 and AI 16 the sell-by value 261231. The formatted list shows each
        // of them with its AI in parentheses.
        assertEquals("00012345678905", databar.getRepresentation(Payload.BasicRepresentation.GTIN_14));
        assertEquals("001750", databar.getRepresentation(Payload.GS1_AI_Representation.GS1_AI_WeightKg));
        assertEquals("261231", databar.getRepresentation(Payload.GS1_AI_Representation.GS1_AI_SellByDate));
        assertEquals("(01)00012345678905(3103)001750(16)261231",
                databar.getRepresentation(Payload.DataBarRepresentation.DataBar_Formatted_List));

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_dms_reader_missing_module),
                Manager.getDescriptionForErrorCode(BaseReader.ReaderError.Error_Missing_Module));
    }

    @Test
    public void obscuredWatermarkPayloadHasNoSubtype() {
        Payload obscured = new Payload("GC41.KE.WOM1.v8R.1C6A9D25741C6A9D");
        assertEquals(BaseReader.ImageSymbology.Image_SmartLabel, obscured.getSymbology());
        assertNull(new RawPayload(obscured).getSubType());
    }
}
