package com.jalvidor.collection.Model;

import org.json.JSONArray;
import org.json.JSONObject;

public class Piece {

    private String pieceId;
    private String pieceName;
    private String pieceFabricType;
    private String pieceLink;

    /**
     * A null source leaves every field null; missing keys give empty strings.
     */
    public Piece(JSONObject jsonPiece) {
        if (jsonPiece != null) {
            this.pieceFabricType = jsonPiece.optString("fabricType");
            this.pieceId = jsonPiece.optString("id");
            this.pieceName = jsonPiece.optString("name");

            JSONArray jsonArrayLinks = jsonPiece.optJSONArray("links");

            if (jsonArrayLinks != null && jsonArrayLinks.length() > 0) {
                // Only the first entry of links is read, and any further links are ignored. An
                // empty links array leaves the link null.
                this.pieceLink = jsonArrayLinks.optJSONObject(0).optString("href");
            }
        }
    }

    public String getPieceFabricType() {
        return pieceFabricType;
    }

    public String getPieceId() {
        return pieceId;
    }

    public String getPieceLink() {
        return pieceLink;
    }

    public String getPieceName() {
        return pieceName;
    }
}
