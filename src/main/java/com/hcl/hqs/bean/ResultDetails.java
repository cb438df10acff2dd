/*
 * Holds the details of one test result, filled through the setters and read back through the
 * IResultDetails getters. Test type, asset type and contributor are not stored: their getters
 * return fixed values whatever else is set.
 */
package com.hcl.hqs.bean;

import com.hcl.hqs.util.RTCPUploadConstants;
import com.hcl.test.qs.resultsregistry.AssetContributor;
import com.hcl.test.qs.resultsregistry.AssetType;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

import java.util.Date;
import java.util.List;

/**
 * Class to assign all possible value of each result details which user might provide
 *
 */
public class ResultDetails implements IResultDetails {
 
 
 /**
  * duration stays 0 and the other fields stay null until their setters are called, since no
  * constructor sets them.
  */
 private long duration;
 private String resultName;
 private String projectName;
 private Date startDate;
 private ResultStatus status;
 private String testName;
 private String testId;
 private ResultVerdict verdict;
 /**
  * Kept and returned as the same list reference, so changes the caller makes to the list after
  * setTags appear in getTags.
  */
 private List<String> tags;
 
 
 @Override
 public long getDuration() {
  return duration;
 }
 
 /**
  * Returns the value given to setResultName, as there is no setName.
  */
 @Override
 public String getName() {
  return resultName;
 }
 
 @Override
 public String getProjectName() {
  return projectName;
 }
 
 @Override
 public Date getStartDate() {
  return startDate;
 }
 
 @Override
 public ResultStatus getStatus() {
  return status;
 }
 
 @Override
 public List<String> getTags() {
  return tags;
 }
 
 @Override
 public String getTestId() {
  return testId;
 }
 
 @Override
 public String getTestName() {
  return testName;
 }
 
 @Override
 public ResultVerdict getVerdict() {
  return verdict;
 }
 
 public void setVerdict(ResultVerdict verdict) {
  this.verdict = verdict;
 }
 
 public void setTestName(String testName) {
  this.testName = testName;
 }
 
 public void setTestId(String testId) {
  this.testId = testId;
 }
 
 public void setTags(List<String> tags) {
  this.tags = tags;
 }
 
 public void setStatus(ResultStatus status) {
  this.status = status;
 }
 
 public void setStartDate(Date startDate) {
  this.startDate = startDate;
 }
 
 public void setProjectName(String projectName) {
  this.projectName = projectName;
 }
 
 public void setResultName(String resultName) {
  this.resultName = resultName;
 }

 public void setDuration(long duration) {
  this.duration = duration;
 }
 
 @Override
 public String getTestType() {
  // The same constant for every instance; no setter changes it.
  return RTCPUploadConstants.TEST_TYPE;
 }

 @Override
 public AssetType getTestAssetType() {
  // Fixed to UI for both asset type and contributor, regardless of the other fields.
  return AssetType.UI;
 }

 @Override
 public AssetContributor getTestAssetContributor() {
  return AssetContributor.UI;
 }


}
