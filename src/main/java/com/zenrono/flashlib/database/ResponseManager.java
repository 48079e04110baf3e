/*
 * A thin facade over one ResponseDAO built from the given context; each data method passes its
 * arguments through unchanged and returns the DAO's result. openresponseDB must succeed first,
 * because the DAO returns null, -1 or nothing while its database is closed.
 */
package com.zenrono.flashlib.database;

import android.content.Context;
import android.database.SQLException;

import com.zenrono.flashlib.data.Response;

import java.util.List;
import java.util.Map;

public class ResponseManager{
	private ResponseDAO responseDAO ;
	
	public ResponseManager(Context ctx){
	  responseDAO =new ResponseDAO(ctx);
	}
	
	/**
	 * Returns true when the DAO's open call returns a non-null value, and false when it throws
	 * SQLException, which is printed rather than rethrown.
	 */
	public boolean openresponseDB(){
		boolean rtVal=false;
		try {
			if(responseDAO.open() != null)
				rtVal=true;
		} catch (SQLException e) {
			rtVal=false;
			e.printStackTrace();
		}
		
		return rtVal;
	}
	public void closeresponseDB(){
	}
	
	public long insert (Response response) {
		return responseDAO.insert(response);
	}
	
	public Response getResonseForProjectQuestion(int projectId, String questionId){
		return responseDAO.getResonseForProjectQuestion(projectId, questionId);
	}
	
	public List<Response> getAllResonseForProject(int projectId){
		return responseDAO.getAllResonseForProject(projectId);
	}
	
	public List<Response> getAllResonses(){
		return responseDAO.getAllResonses();
	}
	
	public void delete(List<String> questionIdsToBeDeleted, int currentProjectId) {
		responseDAO.delete(questionIdsToBeDeleted, currentProjectId);
	}
	
	public void delete(int currentProjectId) {
		responseDAO.delete(currentProjectId);
	}
	

	public List<Response> getFavouriteResponses(Map<Integer, Response> responseMap) {
		return responseDAO.getFavouriteResponses(responseMap);
	}
	
	public List<Response> getUnknownFavouriteResponses(Map<Integer, Response> responseMap) {
		return responseDAO.getUnknownFavouriteResponses(responseMap);
	}
}
