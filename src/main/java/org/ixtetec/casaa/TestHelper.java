/*
 * Supplies fixture data and database seeding routines for tests. Three string constants hold
 * ready-made XML: one tagged document with sentences, tokens, nested phrases and extractions, and
 * two keyword-query documents whose term offsets index into their own original sentence text. Two
 * static methods write sample objects through DBManager and then read them back with an unfiltered
 * class query, returning what the store yields so callers can check persisted state.
 * saveLessonPlans logs and absorbs its save and find errors, while saveStandards logs and rethrows
 * any error raised inside its try block.
 */
package org.ixtetec.casaa;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ixtetec.casaa.db.DBManager;
import org.ixtetec.casaa.lessonplans.LessonPlan;
import org.ixtetec.casaa.standards.Standard;
import org.ixtetec.casaa.standards.StandardDocument;
import org.ixtetec.casaa.standards.StandardImpl;

/**
 * Every member is static, so tests use the helper without creating an instance.
 */
public class TestHelper {

    /**
     * Shared by both methods: error lines on failure, plus info lines in saveStandards that trace
     * the loaded documents, standards and first children.
     */
    private static Log log = LogFactory.getLog(TestHelper.class);

    /**
     * Tagged document whose orig-text CDATA holds the sentence twice. In S0 each token offset is
     * the previous offset plus its length plus one space, e.g. "is" at 5 with length 2 gives "a"
     * at 8, while "." at 14 directly follows "test" (10+4). S0 wraps "a test" in one phrase with
     * cat testCat. S1 reuses the same tids 0 to 4 and offsets 0 to 14, but nests two phrases
     * inside an outer one, all cat unknown. Each extraction lists a groupref whose id matches an
     * identity extractiongroup that points back to it. Extraction 1 has no tokseqid and gives its
     * sentence through fields instead.
     */
    public static String TEST_TTNG_CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<DOC>\n" +
                "<DOCID>0</DOCID> \n" +
                "<TEXT>\n" +
                "<orig-text><![CDATA[\n" +
                "This is a test. " +
                "This is a test. " +
                "\n" +
                "]]></orig-text>" +
                "<ttags>\n" +
                "<sentences>\n" +
            "<sentence sid=\"S0\">\n" +
            "<tok tid=\"0\" base=\"this\" pos=\"DT\" offset=\"0\" length=\"4\"> This </tok>\n" +
            "<tok tid=\"1\" base=\"be\" pos=\"VBZ\" offset=\"5\" length=\"2\"> is </tok>\n" +
            "<phrase base=\"a test\" pos=\"CN\" cat=\"testCat\">\n" +
            "<tok tid=\"2\" base=\"a\" pos=\"DT\" offset=\"8\" length=\"1\"> a </tok>\n" +
            "<tok tid=\"3\" base=\"test\" pos=\"NN\" offset=\"10\" length=\"4\"> test </tok>\n" +
            "</phrase>\n" +
            "<tok tid=\"4\" base=\".\" pos=\".\" offset=\"14\" length=\"1\"> . </tok>\n" +
            "</sentence>\n" +
            "<sentence sid=\"S1\">\n" +
            "<tok tid=\"0\" base=\"this\" pos=\"DT\" offset=\"0\" length=\"4\"> This </tok>\n" +
            "<phrase base=\"be a test.\" pos=\"CN\" cat=\"unknown\">\n" +
            "<phrase base=\"be a\" pos=\"NP\" cat=\"unknown\">\n" +
            "<tok tid=\"1\" base=\"be\" pos=\"VBZ\" offset=\"5\" length=\"2\"> is </tok>\n" +
            "<tok tid=\"2\" base=\"a\" pos=\"DT\" offset=\"8\" length=\"1\"> a </tok>\n" +
            "</phrase>\n" +
            "<phrase base=\"test .\" pos=\"CN\" cat=\"unknown\">\n" +
            "<tok tid=\"3\" base=\"test\" pos=\"NN\" offset=\"10\" length=\"4\"> test </tok>\n" +
            "<tok tid=\"4\" base=\".\" pos=\".\" offset=\"14\" length=\"1\"> . </tok>\n" +
            "</phrase>\n" +
            "</phrase>\n" +
            "</sentence>\n" +
            "</sentences>\n" +
            "\n" +
            "<extractions>\n" +
            "<extraction id=\"2\" text=\"test\" frametype=\"entity\" tokseqid=\"S0T3T3\" cat=\"unknown\">\n" +
            "        <field slotname=\"det\" slotvalue=\"a\" ></field>\n" +
            "        <field slotname=\"extent\" slotvalue=\"test\" ></field>\n" +
            "<memberships>\n" +
            "<groupref id=\"2\"/>\n" +
            "</memberships>\n" +
            "</extraction>\n" +
            "<extraction id=\"1\" text=\"clarification-need\" frametype=\"entity\" cat=\"unknown\">\n" +
            "        <field slotname=\"sentenceid\" slotvalue=\"S0\" ></field>\n" +
            "        <field slotname=\"unknown-type\" slotvalue=\"a test\" ></field>\n" +
            "<memberships>\n" +
            "<groupref id=\"1\"/>\n" +
            "</memberships>\n" +
            "</extraction>\n" +
            "<extractiongroup id=\"1\" type=\"identity\">\n" +
            "<extractionref id=\"1\" text=\"clarification-need\"/>\n" +
            "</extractiongroup>\n" +
            "<extractiongroup id=\"2\" type=\"identity\">\n" +
            "<extractionref id=\"2\" text=\"test\"/>\n" +
            "</extractiongroup>\n" +
            "</extractions>\n" +
            "</ttags>\n" +
            "</TEXT>\n" +
        "</DOC>";

    /**
     * Keyword query over a two-sentence original. Each term records its offset and length in that
     * text, with prefix equal to stem, e.g. "changes" at 40 with length 7 stems to "change".
     * "major source" is the only phrase-type term: it spans 13 plus 12, and its parts "major" (13,
     * 5) and "source" (19, 6) end at the same place, 19+6 = 25. "emitting light" is a single
     * word-type term stemmed "emit_light", covering 96 to 110, where the final "." sits. Terms
     * with POS CN carry no cat attribute, while the rest carry cat unknown. The focus and
     * AnswerFrames elements are empty, and the string ends with a newline.
     */
    public static String TEST_CNLP_QUERY1  = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
        "<cnlp:CNLPQuery xmlns:cnlp=\"http://www.textlab.example/ns\">\n" +
        "    <cnlp:original>The sun is a major source of energy for changes on the earth's surface. The sun loses energy by emitting light.</cnlp:original>\n" +
        "    <cnlp:keywords>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"0\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"DT\" prefix=\"the\">\n" +
        "            <cnlp:original>The</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>the</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"4\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"sun\">\n" +
        "            <cnlp:original>sun</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>sun</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"8\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"VBZ\" prefix=\"be\">\n" +
        "            <cnlp:original>is</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>be</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"11\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"DT\" prefix=\"a\">\n" +
        "            <cnlp:original>a</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>a</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"12\" type=\"phrase\" offset=\"13\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"major source\">\n" +
        "            <cnlp:original>major source</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>major source</cnlp:stem>\n" +
        "            <cnlp:parts>\n" +
        "                <cnlp:term length=\"5\" type=\"word\" offset=\"13\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"JJ\" prefix=\"major\">\n" +
        "                    <cnlp:original>major</cnlp:original>\n" +
        "                    <cnlp:spellchecked/>\n" +
        "                    <cnlp:stem>major</cnlp:stem>\n" +
        "                </cnlp:term>\n" +
        "                <cnlp:term length=\"6\" type=\"word\" offset=\"19\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"NN\" prefix=\"source\">\n" +
        "                    <cnlp:original>source</cnlp:original>\n" +
        "                    <cnlp:spellchecked/>\n" +
        "                    <cnlp:stem>source</cnlp:stem>\n" +
        "                </cnlp:term>\n" +
        "            </cnlp:parts>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"26\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"IN\" prefix=\"of\">\n" +
        "            <cnlp:original>of</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>of</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"6\" type=\"word\" offset=\"29\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"energy\">\n" +
        "            <cnlp:original>energy</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>energy</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"36\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"IN\" prefix=\"for\">\n" +
        "            <cnlp:original>for</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>for</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"7\" type=\"word\" offset=\"40\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"change\">\n" +
        "            <cnlp:original>changes</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>change</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"48\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"IN\" prefix=\"on\">\n" +
        "            <cnlp:original>on</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>on</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"51\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"DT\" prefix=\"the\">\n" +
        "            <cnlp:original>the</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>the</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"5\" type=\"word\" offset=\"55\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"earth\">\n" +
        "            <cnlp:original>earth</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>earth</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"60\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"POS\" prefix=\"'s\">\n" +
        "            <cnlp:original>'s</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>'s</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"7\" type=\"word\" offset=\"63\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"surface\">\n" +
        "            <cnlp:original>surface</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>surface</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"70\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\".\" prefix=\".\">\n" +
        "            <cnlp:original>.</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>.</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"72\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"DT\" prefix=\"the\">\n" +
        "            <cnlp:original>The</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>the</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"76\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"sun\">\n" +
        "            <cnlp:original>sun</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>sun</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"5\" type=\"word\" offset=\"80\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"VBZ\" prefix=\"lose\">\n" +
        "            <cnlp:original>loses</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>lose</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"6\" type=\"word\" offset=\"86\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"energy\">\n" +
        "            <cnlp:original>energy</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>energy</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"93\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"IN\" prefix=\"by\">\n" +
        "            <cnlp:original>by</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>by</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"14\" type=\"word\" offset=\"96\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"VBG\" prefix=\"emit_light\">\n" +
        "            <cnlp:original>emitting light</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>emit_light</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"110\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\".\" prefix=\".\">\n" +
        "            <cnlp:original>.</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>.</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "    </cnlp:keywords>\n" +
        "    <cnlp:focus>\n" +
        "        <cnlp:AnswerType/>\n" +
        "        <cnlp:AnswerClue/>\n" +
        "        <cnlp:AnswerPattern/>\n" +
        "    </cnlp:focus>\n" +
        "    <cnlp:AnswerFrames>\n" +
        "    </cnlp:AnswerFrames>\n" +
        "</cnlp:CNLPQuery>\n";

    /**
     * Same layout as TEST_CNLP_QUERY1 for a single sentence, with no phrase-type term. Multiword
     * units such as "consisting of", "visible light" and "ultraviolet radiation" are word-type
     * terms whose stems join the words with an underscore. For example, "ultraviolet radiation"
     * starts at 106 with length 21, so the final "." is at 127. The possessive "'s" at 7 follows
     * "sun" (4 plus 3) with no gap. Unlike TEST_CNLP_QUERY1, the closing tag has no trailing
     * newline, so exact-string checks on the two documents differ in that respect.
     */
    public static String TEST_CNLP_QUERY2  = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
        "<cnlp:CNLPQuery xmlns:cnlp=\"http://www.textlab.example/ns\">\n" +
        "    <cnlp:original>The sun's energy arrives as light with a range of wavelengths, consisting of visible light, infrared, and ultraviolet radiation.</cnlp:original>\n" +
        "    <cnlp:keywords>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"0\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"DT\" prefix=\"the\">\n" +
        "            <cnlp:original>The</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>the</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"4\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"sun\">\n" +
        "            <cnlp:original>sun</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>sun</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"7\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"POS\" prefix=\"'s\">\n" +
        "            <cnlp:original>'s</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>'s</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"6\" type=\"word\" offset=\"10\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"energy\">\n" +
        "            <cnlp:original>energy</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>energy</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"7\" type=\"word\" offset=\"17\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"VBZ\" prefix=\"arrive\">\n" +
        "            <cnlp:original>arrives</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>arrive</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"25\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"IN\" prefix=\"as\">\n" +
        "            <cnlp:original>as</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>as</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"5\" type=\"word\" offset=\"28\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"light\">\n" +
        "            <cnlp:original>light</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>light</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"4\" type=\"word\" offset=\"34\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"IN\" prefix=\"with\">\n" +
        "            <cnlp:original>with</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>with</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"39\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"DT\" prefix=\"a\">\n" +
        "            <cnlp:original>a</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>a</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"5\" type=\"word\" offset=\"41\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"range\">\n" +
        "            <cnlp:original>range</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>range</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"2\" type=\"word\" offset=\"47\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"IN\" prefix=\"of\">\n" +
        "            <cnlp:original>of</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>of</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"11\" type=\"word\" offset=\"50\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"wavelength\">\n" +
        "            <cnlp:original>wavelengths</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>wavelength</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"61\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\",\" prefix=\",\">\n" +
        "            <cnlp:original>,</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>,</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"13\" type=\"word\" offset=\"63\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"VBG\" prefix=\"consist_of\">\n" +
        "            <cnlp:original>consisting of</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>consist_of</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"13\" type=\"word\" offset=\"77\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"visible_light\">\n" +
        "            <cnlp:original>visible light</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>visible_light</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"90\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\",\" prefix=\",\">\n" +
        "            <cnlp:original>,</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>,</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"8\" type=\"word\" offset=\"92\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"JJ\" prefix=\"infrared\">\n" +
        "            <cnlp:original>infrared</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>infrared</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"100\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\",\" prefix=\",\">\n" +
        "            <cnlp:original>,</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>,</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"3\" type=\"word\" offset=\"102\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\"CC\" prefix=\"and\">\n" +
        "            <cnlp:original>and</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>and</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"21\" type=\"word\" offset=\"106\" wt=\"1\" req=\"no\" POS=\"CN\" prefix=\"ultraviolet_radiation\">\n" +
        "            <cnlp:original>ultraviolet radiation</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>ultraviolet_radiation</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "        <cnlp:term length=\"1\" type=\"word\" offset=\"127\" wt=\"1\" req=\"no\" cat=\"unknown\" POS=\".\" prefix=\".\">\n" +
        "            <cnlp:original>.</cnlp:original>\n" +
        "            <cnlp:spellchecked/>\n" +
        "            <cnlp:stem>.</cnlp:stem>\n" +
        "        </cnlp:term>\n" +
        "    </cnlp:keywords>\n" +
        "    <cnlp:focus>\n" +
        "        <cnlp:AnswerType/>\n" +
        "        <cnlp:AnswerClue/>\n" +
        "        <cnlp:AnswerPattern/>\n" +
        "    </cnlp:focus>\n" +
        "    <cnlp:AnswerFrames>\n" +
        "    </cnlp:AnswerFrames>\n" +
        "</cnlp:CNLPQuery>";

    /**
     * Stores one lesson plan, then returns the result of querying every stored LessonPlan. Save
     * and find each sit in their own try block, so their failures are logged rather than thrown.
     * Only an exception from DBManager.getInstance(), which is called outside both blocks, reaches
     * the caller. Because the query has no condition, the result can include plans left by earlier
     * calls or other tests sharing the same store.
     */
    public static List saveLessonPlans() throws Exception {
        // Returned unchanged when find fails, so callers get an empty list rather than an
        // exception in that case.
        List lessonPlans = new ArrayList();
        // save a lessonplan
        DBManager manager  = DBManager.getInstance();
        // A one-element URL list, passed together with "lp1" to the LessonPlan constructor below.
        List urls = new ArrayList();
        urls.add("http://www.textlab.example");
        LessonPlan lessonPlan = new LessonPlan("lp1", urls);
        // The save has its own try block, so a failed save still lets the query run and return any
        // plans already in the store.
        try {
            manager.save(lessonPlan);
        }
        catch(Exception e) {
            // The plan's string form is logged with the exception to identify which object failed.
            log.error("Failed to save lessonplan - " + lessonPlan, e);
        }
        // Built from the fully qualified class name, so the query keeps matching if LessonPlan
        // moves package. It has no where clause, so it selects every stored LessonPlan.
        String query = "select lessonplan from lessonplan in class "
            + LessonPlan.class.getName();
        try {
            // Replaces the initial empty list with whatever find yields.
            lessonPlans = manager.find(query);
        }
        catch(Exception e) {
            // On this path lessonPlans is still the empty list from the first line.
            log.error("Failed to find saved lessonplan.", e);
        }
        return lessonPlans;
    }

    /**
     * Builds a two-level standard tree inside one StandardDocument, saves all three objects, then
     * reads back every StandardDocument and flattens their standards into one list. Unlike
     * saveLessonPlans, any exception inside the try block is logged and rethrown, so a store
     * failure fails the calling test. The list built so far is then discarded.
     */
    public static List saveStandards() throws Exception {
        // Collects standards from all documents found. If this is the only document in the store
        // and the HashSet kept both entries, it ends with two items: parent and child.
        List standards = new ArrayList();
        // save a standarddocument
        DBManager manager  = DBManager.getInstance();
        // Every document field gets a fixed placeholder string; none of them is read back or
        // compared later in this method.
        StandardDocument doc = new StandardDocument();
        doc.setAuthor("Author");
        doc.setDocDescription("Description");
        doc.setDocIdentifier("DocId");
        doc.setDocTopic("DocTopic");
        doc.setJurisdiction("jurisdiction");
        doc.setStatus("status");
        doc.setTitle("title");
        // The root of the tree. Its identifier and childOf are both "root", its depth is
        // Standard.ROOT, and its grade range is 0 to 12.
        StandardImpl parent = new StandardImpl();
        parent.setAuthor("Author");
        parent.setCatalogingOrganization("Organization");
        parent.setChildOf("root");
        // A fresh list is set here because the child is appended through getChildren() further
        // down.
        parent.setChildren(new ArrayList());
        parent.setCreated("Today");
        parent.setIdentifier("root");
        parent.setPartOf("document");
        parent.setText("text");
        parent.setTopic("topic");
        parent.setTTNG("ttng");
        parent.setDepth(Standard.ROOT);
        parent.setStartGradeLevel(0);
        parent.setEndGradeLevel(12);
        // Declared through the Standard interface, so every setter used on it must exist on that
        // interface, not only on StandardImpl.
        Standard child = new StandardImpl();
        child.setAuthor("Author");
        child.setCatalogingOrganization("Organization");
        // childOf repeats the child's own identifier instead of naming "root". The link to the
        // parent comes only from the parent's children list.
        child.setChildOf("child");
        child.setChildren(new ArrayList());
        child.setCreated("Today");
        child.setIdentifier("child");
        child.setPartOf("document");
        child.setText("text");
        child.setTopic("topic");
        child.setTTNG("ttng");
        child.setStartGradeLevel(0);
        child.setEndGradeLevel(12);
        child.setIdentifier("child");
        // LEAF marks the bottom of the two-level tree, against ROOT on the parent.
        child.setDepth(Standard.LEAF);
        // Attaches the child by adding to the list returned from the parent's getChildren().
        parent.getChildren().add(child);
        // Both standards go into the document's set. Being a HashSet, it keeps two entries unless
        // StandardImpl's equality treats the two objects as equal.
        Set set = new HashSet();
        set.add(parent);
        set.add(child);
        doc.setStandards(set);
        try {
            // Saved in the order child, parent, document, so each object is stored after the
            // objects it holds references to.
            manager.save(child);
            manager.save(parent);
            manager.save(doc);
            // No where clause, so every stored StandardDocument is returned, not only the one
            // saved above.
            String query = "select standarddocument from standarddocument in class "
                + StandardDocument.class.getName();
            List resultList = manager.find(query);
            // The log shows how many documents the query returned, which exceeds one when earlier
            // runs left documents behind.
            int size = resultList.size();
            log.info("Size: " + size);
            for (int i = 0; i < size; i++) {
                // A cast failure here is a ClassCastException, caught below, logged and rethrown.
                StandardDocument returned = (StandardDocument) resultList.get(i);
                // The raw Iterator yields Objects, so each element is cast to Standard. The order
                // follows the loaded set's iteration order, which a HashSet does not fix.
                Iterator iter = returned.getStandards().iterator();
                while (iter.hasNext()) {
                    Standard std = (Standard) iter.next();
                    // Appended before logging, so a failure in any of the log calls below still
                    // leaves this standard in the list, though the list itself is lost when the
                    // exception is rethrown.
                    standards.add(std);
                    log.info("Standard: " + std.toString());
                    // Logs the identifier returned by getId(), separate from the identifier string
                    // set above.
                    log.info("Standard: " + std.getId());
                    List children = std.getChildren();
                    // Guards against a null or empty children list. The leaf's list is empty, so
                    // it is skipped, while the parent logs its first and only child.
                    if (children != null && children.size() > 0) {
                        log.info("Child: " + children.get(0).toString());
                    }
                }
            }
        }
        catch(Exception e) {
            // Passes the exception itself as the log message.
            log.error(e);
            // Rethrown so the caller sees the failure. The partly filled standards list is not
            // returned.
            throw e;
        }
        // Holds the standards of every document the query returned, in visit order.
        return standards;
    }

}
