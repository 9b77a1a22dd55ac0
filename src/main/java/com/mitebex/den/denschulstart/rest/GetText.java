/*
 * Response body for the texten request in RetrofitApi, holding the returned list of Text entries.
 */
package com.mitebex.den.denschulstart.rest;

import com.mitebex.den.denschulstart.model.Text;

import java.util.List;

public class GetText extends BaseRest {
    private List<Text> texten;

    public List<Text> getTexten() {
        return texten;
    }

    public void setTexten(List<Text> texten) {
        this.texten = texten;
    }
}
