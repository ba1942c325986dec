/*
 * Holds a named group of documents keyed by integer, together with a thumbnail Uri, as a plain
 * mutable container with getters and setters.
 */
package com.brasarex.library.parsersXML;

import android.net.Uri;

import com.brasarex.library.model.BrasaRexDocument;

import java.util.HashMap;

public class ContenidorDocuments {
	
	String nomDocuments;
	/**
	 * Starts as an empty map, and getDocuments hands out this same map, so changes made through it
	 * alter the container.
	 */
	HashMap<Integer, BrasaRexDocument> documents = new HashMap<Integer,BrasaRexDocument>();  
	Uri uriThumbnail;

	public Uri getUriThumbnail(){
		return uriThumbnail;
	}

	public void setUriThumbnail(Uri uriThumbnail){
		this.uriThumbnail = uriThumbnail;
	}

	public String getNomDocuments(){
		return nomDocuments;
	}

	public void setNomDocuments(String nomDocuments){
		this.nomDocuments = nomDocuments;
	}

	public HashMap<Integer, BrasaRexDocument> getDocuments(){
		return documents;
	}

	public void setDocuments(HashMap<Integer, BrasaRexDocument> documents){
		this.documents = documents;
	}	
}
