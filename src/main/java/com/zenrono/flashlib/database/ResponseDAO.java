/*
 * Stores and reads answer records in the response table, one row per question answered within a
 * project, through the database handle mDb and the username field inherited from FlashLibDAO.
 * Every public method first checks that mDb is open, and returns null, -1 or nothing when it is
 * not, so callers must open the database beforehand. The plain queries share getResponseList and
 * cursorToResponse to turn rows into Response objects. The two favourite lookups join the
 * questions table with raw SQL and also fill a caller-supplied map keyed by the question row id.
 */
package com.zenrono.flashlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zenrono.flashlib.data.Response;
import com.zenrono.loginlibrary.common.LoginLibUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ResponseDAO extends FlashLibDAO{
	
	public ResponseDAO(Context ctx) {
		super(ctx);
		// The user name is read once here from the login library and is the value written to every
		// inserted row.
		username = LoginLibUtils.getUserDataUserName(ctx.getApplicationContext());
	}
	
	/**
	 * Replaces any existing answer for the same project and question, then inserts a new row.
	 * Returns the value from mDb.insert, or -1 when response is null or the database is not open.
	 */
	public long insert (Response response){	 
		long rtVal=-1;
		
		if (response== null){return rtVal;}
		
		try {
			// A null mDb makes isOpen throw NullPointerException, which is caught and treated the
			// same as a closed database.
			if(!mDb.isOpen()) {return rtVal;}
		} catch (NullPointerException npe) {
			return rtVal;
		}
		
		//check if an entry is already present for the given question id and project id
		Response resonseForProjectQuestion = getResonseForProjectQuestion(response.getProjectId(), response.getQuestionId());
		// The delete matches on project and question only, so an earlier answer for this pair is
		// removed whichever user gave it.
		if (resonseForProjectQuestion != null){
			clearResponseForQuestion(response.getProjectId(), response.getUserId(), response.getQuestionId());
		}
		
		ContentValues cv = new ContentValues();
		cv.put(ResponseModelConstants.RESPONSE_QUESTION_ID, response.getQuestionId());
		// The response type is stored as its integer code and turned back into a RESPONSE_TYPE by
		// getValue in cursorToResponse.
		cv.put(ResponseModelConstants.RESPONSE_TYPE, response.getResponseType().getCode());
		// The stored user id is the DAO's username, not response.getUserId().
		cv.put(ResponseModelConstants.RESPONSE_USER_ID, username);
		cv.put(ResponseModelConstants.RESPONSE_PROJECT_ID, response.getProjectId());
		
		rtVal=mDb.insert(ResponseModelConstants.TABLE_RESPONSE, null, cv);
		
		return rtVal;
		
	}
	
	
	/**
	 * Returns the first row matching the project and question, or null when none match or the
	 * database is not open. The int project id is written straight into the SQL, while the
	 * question id is bound as a parameter: project 3 and question "q9" give project_id = 3 and
	 * response_question_id = ? with "q9" bound.
	 */
	public Response getResonseForProjectQuestion(int projectId, String questionId){
		Response rtVal = null;
		
		try {
			if(!mDb.isOpen()) {return rtVal;}
		} catch (NullPointerException npe) {
			return rtVal;
		}
		
		Cursor cursor = 
	    		  mDb.query(ResponseModelConstants.TABLE_RESPONSE, 
	    		  ResponseModelConstants.RESPONSE_ALL_COLUMNS,                                 
					ResponseModelConstants.RESPONSE_PROJECT_ID+" = "+projectId+" and "
	    		  	+ ResponseModelConstants.RESPONSE_QUESTION_ID+" = ?", new String[]{""+questionId}, null, null, null);
				
		List<Response> responseList = getResponseList(cursor);
		if ((responseList!=null) && (responseList.size()>0)){
			rtVal = responseList.get(0);
		}
		
		return rtVal;
	}
	
	/**
	 * Returns every answer row for the project, an empty list when none match, and null only when
	 * the database is not open.
	 */
	public List<Response> getAllResonseForProject(int projectId){
		List<Response> list = null;
		
		try {
			if(!mDb.isOpen()) {return list;}
		} catch (NullPointerException npe) {
			return list;
		}
		
		Cursor cursor = 
	    		  mDb.query(ResponseModelConstants.TABLE_RESPONSE, 
	    		  ResponseModelConstants.RESPONSE_ALL_COLUMNS,                                 
	    		  ResponseModelConstants.RESPONSE_PROJECT_ID+" = "+projectId, null, null, null, null);
				
		list = getResponseList(cursor);
		
		return list;
	}
	
	/**
	 * Returns the whole table, with the same null and empty-list rules as getAllResonseForProject.
	 */
	public List<Response> getAllResonses(){
		List<Response> list = null;
		
		try {
			if(!mDb.isOpen()) {return list;}
		} catch (NullPointerException npe) {
			return list;
		}
		
		Cursor cursor = 
	    		  mDb.query(ResponseModelConstants.TABLE_RESPONSE, 
	    		  ResponseModelConstants.RESPONSE_ALL_COLUMNS,                                 
	    		  null, null, null, null, null);
				
		list = getResponseList(cursor);
		
		return list;
	}
	
	/**
	 * Walks the cursor from its first row until it is past the last, converting each row, and
	 * closes the cursor before returning; a cursor with no rows gives an empty list.
	 */
	private List<Response> getResponseList(Cursor cursor){
		List<Response> responses = new ArrayList<Response>();

		if (cursor != null) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				Response response = cursorToResponse(cursor);
				responses.add(response);
				cursor.moveToNext();
			}
		}
		
		cursor.close();
		return responses;
	}
	/**
	 * Columns are found by name, so the cursor must carry all five response columns;
	 * RESPONSE_ALL_COLUMNS supplies them for the plain queries.
	 */
	private Response cursorToResponse(Cursor cursor){
		Response response = new Response();
		
		response.setId(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_ID)));
		response.setProjectId(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_PROJECT_ID)));
		response.setQuestionId(cursor.getString(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_QUESTION_ID)));
		response.setResponseType(Response.RESPONSE_TYPE.getValue(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_TYPE))));
		response.setUserId(cursor.getString(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_USER_ID)));
			
		return response;
	}

	
	/**
	 * Deletes the project's rows for every user, since userId does not enter the where clause.
	 */
	public void clearAllResponseForProject(int projectId, int userId){
		try {
			if(!mDb.isOpen()){return;}
		} catch (NullPointerException npe) {
			return;
		}
		
		mDb.delete(ResponseModelConstants.TABLE_RESPONSE, 
			 ResponseModelConstants.RESPONSE_PROJECT_ID+" = ?", new String[]{""+projectId});
	}
	
	/**
	 * Deletes by project and question only; userId does not enter the where clause.
	 */
	public void clearResponseForQuestion(int projectId, String userId, String questionId){
		try {
			if(!mDb.isOpen()){return;}
		} catch (NullPointerException npe) {
			return;
		}
		
		mDb.delete(ResponseModelConstants.TABLE_RESPONSE, 
			 ResponseModelConstants.RESPONSE_PROJECT_ID+" = ?"
			 +" and "+ ResponseModelConstants.RESPONSE_QUESTION_ID +" = ?", new String[]{""+projectId, questionId});
	}
	
	

	/**
	 * Builds an IN clause sized to the list of question ids, then appends the project id to the
	 * caller's list so that it binds to the final placeholder. The caller's list grows by one
	 * element and must accept add. For ids "a" and "b" with project 4, argsArr becomes a, b, 4.
	 */
	public void delete(List<String> questionIdsToBeDeleted, int currentProjectId) {
		
		try {
			if(!mDb.isOpen()){return;}
		} catch (NullPointerException npe) {
			return;
		}
		
		String preparedParamString = LoginLibUtils.getPreparedParamString(questionIdsToBeDeleted.size());
		
		questionIdsToBeDeleted.add(""+currentProjectId);
		String [] argsArr = new String[questionIdsToBeDeleted.size()];
		questionIdsToBeDeleted.toArray(argsArr);
		
		mDb.delete(ResponseModelConstants.TABLE_RESPONSE, ResponseModelConstants.RESPONSE_QUESTION_ID+" IN("+preparedParamString+") "
				
				+ " and "
				+ ResponseModelConstants.RESPONSE_PROJECT_ID+" = ? "
				, argsArr);
		
	}
	
	/**
	 * Removes every response row of the project.
	 */
	public void delete( int currentProjectId) {
		
		try {
			if(!mDb.isOpen()){return;}
		} catch (NullPointerException npe) {
			return;
		}
		
		mDb.delete(ResponseModelConstants.TABLE_RESPONSE,  
				ResponseModelConstants.RESPONSE_PROJECT_ID+" = ? "
				, new String[]{""+currentProjectId});
		
	}
	
	/**
	 * Get all the favourite rows and return as a object of all answer rows
	 */
	public List<Response> getFavouriteResponses(Map<Integer, Response> responseMap) {
		
		// Stays null, leaving responseMap untouched, when the database is not open.
		List<Response> responseList = null;
		
		try {
			if(!mDb.isOpen()){return responseList;}
		} catch (NullPointerException npe) {
			return responseList;
		}
		
		// Joins each response to its question through the question id string. It keeps only
		// questions flagged favourite whose question_type equals the response's project id.
		String query = 
				"SELECT temp._id as tempqid , response.* FROM questions as temp INNER JOIN " 
				+ ResponseModelConstants.TABLE_RESPONSE 
				+" " + " ON temp.question_id = " + ResponseModelConstants.TABLE_RESPONSE+"."+ResponseModelConstants.RESPONSE_QUESTION_ID 
				+ " WHERE temp.question_favourite = 1 "
				+ " and "
				+ ResponseModelConstants.RESPONSE_PROJECT_ID + " = question_type"
				
				+" ;";
		
		Cursor cursor = mDb.rawQuery(query, null);
		
		responseList = new ArrayList<Response>();
		// moveToNext from the cursor's starting position before the first row visits each row
		// once.
		while(cursor.moveToNext()){
			Response response = new Response();
			
			response.setId(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_ID)));
			response.setProjectId(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_PROJECT_ID)));
			response.setQuestionId(cursor.getString(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_QUESTION_ID)));
			response.setResponseType(Response.RESPONSE_TYPE.getValue(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_TYPE))));
			response.setUserId(cursor.getString(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_USER_ID)));
			
			// The map key is the question's own row id, aliased tempqid, not the response id. If
			// two responses join the same question, the later row replaces the earlier one in the
			// map while the list keeps both.
			responseMap.put(cursor.getInt(cursor.getColumnIndex("tempqid")), response);
			responseList.add(response);
		}
		cursor.close();
		
		return responseList;
	}
	
	
	/**
	 * Only those rows that are favourites and have `did not knew` as answer
	 */
	public List<Response> getUnknownFavouriteResponses(Map<Integer, Response> responseMap) {
		
		List<Response> responseList = null;
		
		try {
			if(!mDb.isOpen()){return responseList;}
		} catch (NullPointerException npe) {
			return responseList;
		}
		
		// Same join and filters as getFavouriteResponses, plus a response type equal to the
		// DID_NOT_KNEW code, written into the SQL as a literal.
		String query = 
				"SELECT temp._id as tempqid , response.* FROM questions as temp INNER JOIN " 
				+ ResponseModelConstants.TABLE_RESPONSE 
				+" " + " ON temp.question_id = " + ResponseModelConstants.TABLE_RESPONSE+"."+ResponseModelConstants.RESPONSE_QUESTION_ID 
				+ " WHERE temp.question_favourite = 1"
				+ " and " 
				+ ResponseModelConstants.RESPONSE_TYPE + " = " + Response.RESPONSE_TYPE.DID_NOT_KNEW.getCode()
				+ " and " 
				+ ResponseModelConstants.RESPONSE_PROJECT_ID + " = question_type"
				
				+" ;";
		
		Cursor cursor = mDb.rawQuery(query, null);
		
		responseList = new ArrayList<Response>();
		while(cursor.moveToNext()){
			Response response = new Response();
			
			response.setId(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_ID)));
			response.setProjectId(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_PROJECT_ID)));
			response.setQuestionId(cursor.getString(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_QUESTION_ID)));
			response.setResponseType(Response.RESPONSE_TYPE.getValue(cursor.getInt(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_TYPE))));
			response.setUserId(cursor.getString(cursor.getColumnIndex(ResponseModelConstants.RESPONSE_USER_ID)));
			
			responseMap.put(cursor.getInt(cursor.getColumnIndex("tempqid")), response);
			responseList.add(response);
		}
		cursor.close();
		
		return responseList;
	}
	
}
