#import "ActorScript.h"
LIBRARYIMPORTS

// Behaviour made from blocks.
@interface CLASSNAME : ActorScript
{
ATTRIBUTES
}
@end

@implementation CLASSNAME

MESSAGES

- (id)initWithActor:(Actor*)a scene:(Scene*)s
{
	self = [super initWithActor:a scene:s];
	return self;
}

- (void)init2
{
CONTENTS
}

EVENTS

@end
