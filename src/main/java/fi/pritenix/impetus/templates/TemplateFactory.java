/*
 * Creates the fixed list of plan templates offered to the user, each paired with localized label
 * strings and a numeric id. Ids 1 to 5 are the plain templates, and ids 6 to 10 are step variants
 * that repeat the same five layouts in the same order. Each template gets its labels at
 * construction, so the strings reflect the resources of the Context passed in.
 */
package fi.pritenix.impetus.templates;

import android.content.Context;

import fi.pritenix.impetus.R;
import fi.pritenix.impetus.templates.step.StepPrepWorkRestCoolTemplate;
import fi.pritenix.impetus.templates.step.StepPrepWorkRestTemplate;
import fi.pritenix.impetus.templates.step.StepWorkRestCoolTemplate;
import fi.pritenix.impetus.templates.step.StepWorkRestTemplate;
import fi.pritenix.impetus.templates.step.StepWorkTemplate;

import java.util.ArrayList;
import java.util.List;

public class TemplateFactory {

    /**
     * Returns a new list on each call, in ascending id order. Shared labels are looked up again
     * for each template that uses them. For example, the "p" string is read for ids 3, 4, 8 and 9.
     */
    public static List<Template> buildTemplates(final Context c) {
        List<Template> ts = new ArrayList<Template>();
        // The single work-only label goes in the middle slot, like the work-rest label of id 2.
        ts.add(new WorkTemplate(
                c.getResources().getString(R.string.str_template_w),
                1));
        ts.add(new WorkRestTemplate(
                c.getResources().getString(R.string.str_template_wr),
                2));
        ts.add(new PrepWorkRestTemplate(
                c.getResources().getString(R.string.str_template_p),
                c.getResources().getString(R.string.str_template_wr),
                3));
        ts.add(new PrepWorkRestCoolTemplate(
                c.getResources().getString(R.string.str_template_p),
                c.getResources().getString(R.string.str_template_wr),
                c.getResources().getString(R.string.str_template_c),
                4));
        ts.add(new WorkRestCoolTemplate(
                c.getResources().getString(R.string.str_template_wr),
                c.getResources().getString(R.string.str_template_c),
                5));
        // The step variants pair with the plain ones by offset 5. Ids 6 through 10 take the same
        // label strings as ids 1 through 5.
        ts.add(new StepWorkTemplate(
                c.getResources().getString(R.string.str_template_w),
                6));
        ts.add(new StepWorkRestTemplate(
                c.getResources().getString(R.string.str_template_wr),
                7));
        ts.add(new StepPrepWorkRestTemplate(
                c.getResources().getString(R.string.str_template_p),
                c.getResources().getString(R.string.str_template_wr),
                8));
        ts.add(new StepPrepWorkRestCoolTemplate(
                c.getResources().getString(R.string.str_template_p),
                c.getResources().getString(R.string.str_template_wr),
                c.getResources().getString(R.string.str_template_c),
                9));
        ts.add(new StepWorkRestCoolTemplate(
                c.getResources().getString(R.string.str_template_wr),
                c.getResources().getString(R.string.str_template_c),
                10));
        return ts;
    }

}
