/*
 * Builds HTML table cells from format templates.
 */
package kd.tsc.tspr.common.enums.intv;

/**
 * 邮件表格的 html 片段
 */
public enum HtmlTag {
    TD("<td>%s</td>"),
    TD_A("<td><a href=\"%s\" target=\"_blank\">%s</a></td>");

    private final String template;

    HtmlTag(String template) {
        this.template = template;
    }

    public static String getHtml(HtmlTag tag, String... texts) {
        // Texts fill the %s slots in order: TD needs one, and TD_A needs the href and then the
        // link text, so ("u", "View") gives <td><a href="u" target="_blank">View</a></td>; too few
        // texts throws MissingFormatArgumentException.
        return String.format(tag.template, (Object[]) texts);
    }
}
